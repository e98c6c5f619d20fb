/*
 * Holds the four event-name strings that publishers and subscribers share, reached through a
 * single instance. The bus matches names exactly, so both sides must take the name from the same
 * getter.
 */
package com.selvator.period.services.events;

public final class EventNames {
    private static String menstruationUpdatedEvent = "menstruation_updated";

    private static String lutealUpdatedEvent = "luteal_updated";

    private static String noteUpdatedEvent = "note_updated";

    private static String infoUpdatedEvent = "info_updated";

    public static final EventNames instance = new EventNames();

    public final String getMenstruationUpdatedEvent() {
        return menstruationUpdatedEvent;
    }

    public final String getLutealUpdatedEvent() {
        return lutealUpdatedEvent;
    }

    public final String getNoteUpdatedEvent() {
        return noteUpdatedEvent;
    }

    public final String getInfoUpdatedEvent() {
        return infoUpdatedEvent;
    }

    private EventNames() {

    }
}
