/*
 * Names the actions an analytics record can describe, from interface clicks to request outcomes.
 */
package com.selvator.period.services.analytics;

public enum AnalyticsEvent {
    CLICK,
    OPEN,
    CLOSE,
    CANCEL,
    START,
    STOP,
    PAUSE,
    RESUME,
    RESET,
    ADD,
    REMOVE,
    EDIT,
    SAVE,
    SEND,
    LOAD,
    SHARE,
    REQUEST,
    COMPLETE,
    SUCCESS,
    FAILURE,
    GET,
}
