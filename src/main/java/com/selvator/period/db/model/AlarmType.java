package com.selvator.period.db.model;

/**
 * The four kinds of alarm an Alarm can hold.
 */
public enum AlarmType {
  PERIOD,
  PERIOD_DELAY,
  FERTILITY,
  OVULATION,
  ;
}
