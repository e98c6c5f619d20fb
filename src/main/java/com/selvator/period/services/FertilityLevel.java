/*
 * Grades a day's fertility, with NONE for days outside the range the predictor covers.
 */
package com.selvator.period.services;

public enum FertilityLevel {
    LOW,
    MEDIUM,
    HIGH,
    NONE,
}
