/*
 * Three weekday constants declared as SATURDAY, SUNDAY and MONDAY, so their ordinals are 0, 1 and
 * 2.
 */
package com.selvator.period.ui.settings;

public enum SettingsWeekDay {

    SATURDAY,

    SUNDAY,

    MONDAY
}
