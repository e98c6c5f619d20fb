/*
 * Plain holder of one period's start and end dates, with the text id inherited from BaseModel.
 * Both dates stay changeable after creation; the no-argument constructor leaves them null until
 * the setters fill them, and toString prints them as they are.
 */
package com.selvator.period.db.model;

import org.joda.time.LocalDate;

/**
 * One period, from its first to its last day, both included.
 */
public final class Menstruation extends BaseModel {
  private LocalDate fromDate;
  private LocalDate toDate;

  public final LocalDate getFromDate() {
    return this.fromDate;
  }

  public final void setFromDate(LocalDate fromDate) {
    this.fromDate = fromDate;
  }

  public final LocalDate getToDate() {
    return this.toDate;
  }

  public final void setToDate(LocalDate toDate) {
    this.toDate = toDate;
  }

  @Override
  public String toString() {
    return "Menstruation{fromDate=" + this.fromDate + ", toDate=" + this.toDate + "}";
  }

  public Menstruation(LocalDate fromDate, LocalDate toDate) {
    this.fromDate = fromDate;
    this.toDate = toDate;
  }

  public Menstruation() {
  }
}
