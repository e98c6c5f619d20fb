/*
 * Routes named string events to listeners through one process-wide instance: a listener registers
 * under one or more event names, and publishing a name calls onEvent on each listener registered
 * for it, in registration order. Every method locks that same instance. As a result, registration,
 * removal and delivery never interleave, and listeners run on the publishing thread while the lock
 * is held.
 */
package com.selvator.period.services.events;

import java.util.ArrayList;
import java.util.HashMap;

public final class EventBus {

    public static final EventBus instance = new EventBus();
    /**
     * Keyed by event name. A list may hold one listener more than once, and such a listener then
     * gets each event that many times.
     */
    private static final HashMap<String, ArrayList<EventListener>> listeners = new HashMap();

    public final synchronized void subscribe(EventListener eventListener, String event) {
        if (!listeners.containsKey(event)) {
            listeners.put(event, new ArrayList());
        }

        ArrayList<EventListener> eventListeners = listeners.get(event);
        eventListeners.add(eventListener);
    }

    public final void subscribeAll(EventListener eventListener, String... events) {
        synchronized (this) {
            for (String event: events) {
                // subscribe locks the same monitor again, which Java allows on the thread that
                // already holds it.
                subscribe(eventListener, event);
            }
        }
    }

    public final void unsubscribe(EventListener eventListener) {
        synchronized (this) {
            for (ArrayList<EventListener> e: listeners.values()) {
                // ArrayList.remove drops only the first matching entry in each list, and emptied
                // lists stay in the map.
                e.remove(eventListener);
            }
        }
    }

    public final void publish(String event) {
        synchronized (this) {
            if (listeners.containsKey(event)) {
                ArrayList<EventListener> eventListeners = listeners.get(event);

                // A copy, so a listener may subscribe or unsubscribe while the event is delivered.
                for(EventListener eventListener: new ArrayList<>(eventListeners)) {
                    eventListener.onEvent(event);
                }
            }
        }
    }

    private EventBus() {

    }
}
