/*
 * Five day categories a calendar day can take, with NONE meaning no category.
 */
package com.selvator.period.services;

public enum CalendarDayType {
    PERIOD,
    PROJECTED_PERIOD,
    FERTILE,
    OVULATION,
    NONE
}
