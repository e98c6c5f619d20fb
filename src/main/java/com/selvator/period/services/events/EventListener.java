/*
 * Callback for the bus; onEvent receives the published name.
 */
package com.selvator.period.services.events;

public interface EventListener {
    void onEvent(String event);
}
