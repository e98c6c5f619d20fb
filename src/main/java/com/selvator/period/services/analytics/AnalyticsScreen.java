/*
 * Names the app screens an analytics record can refer to.
 */
package com.selvator.period.services.analytics;

public enum AnalyticsScreen {
    CALENDAR,
    TIMELINE,
    STATISTICS,
    SETTINGS,
    NOTES,
    VERIFY_PIN,
    SETUP_PIN,
    NOTE_EDITOR,
    LEGAL,
    PERIOD_DETAILS,
}
