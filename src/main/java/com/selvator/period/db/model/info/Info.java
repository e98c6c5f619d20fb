package com.selvator.period.db.model.info;

import com.selvator.period.db.model.BaseModel;

import org.joda.time.LocalDate;

/**
 * One entry of the day's info: its type and subtype, and an amount in a unit where the subtype
 * counts something.
 */
public final class Info extends BaseModel {
  private InfoType type;
  private LocalDate date;
  private InfoDetail subtype;
  private double amount;
  private InfoUnit unit = InfoUnit.NONE;
  private String details = "";

  public final InfoType getType() {
    return this.type;
  }

  public final void setType(InfoType type) {
    this.type = type;
  }

  public final LocalDate getDate() {
    return this.date;
  }

  public final void setDate(LocalDate date) {
    this.date = date;
  }

  public final InfoDetail getSubtype() {
    return this.subtype;
  }

  public final void setSubtype(InfoDetail subtype) {
    this.subtype = subtype;
  }

  public final double getAmount() {
    return this.amount;
  }

  public final void setAmount(double amount) {
    this.amount = amount;
  }

  public final InfoUnit getUnit() {
    return this.unit;
  }

  public final void setUnit(InfoUnit unit) {
    this.unit = unit;
  }

  public final String getDetails() {
    return this.details;
  }

  public final void setDetails(String details) {
    this.details = details;
  }

  public Info(InfoType type, LocalDate date, InfoDetail subtype, double amount) {
    this.type = type;
    this.date = date;
    this.subtype = subtype;
    this.amount = amount;
  }

  public Info(InfoType type, LocalDate date, InfoDetail subtype) {
    this(type, date, subtype, 0.0);
  }

  /** For Jackson, which fills the fields of a restored backup through the setters. */
  public Info() {
  }
}
