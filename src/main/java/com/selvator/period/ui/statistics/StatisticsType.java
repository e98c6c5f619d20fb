/*
 * Lists the statistics categories; their ordinals double as spinner positions.
 */
package com.selvator.period.ui.statistics;

public enum StatisticsType {
    PERIOD,
    SEX;
}
