/*
 * Model for a text note tied to one calendar day, held as a Joda LocalDate and a string.
 */
package com.selvator.period.db.model;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

public final class Note extends BaseModel {
  private LocalDate date;
  private String text;

  public final LocalDate getDate() {
    return this.date;
  }

  /**
   * Throws on null through Kotlin's parameter check, as setText also does.
   */
  public final void setDate(LocalDate date) {
    Intrinsics.checkParameterIsNotNull(date, "<set-?>");
    this.date = date;
  }

  public final String getText() {
    return this.text;
  }

  public final void setText(String text) {
    Intrinsics.checkParameterIsNotNull(text, "<set-?>");
    this.text = text;
  }

  @Override
  public String toString() {
    // Wraps the text in single quotes, so a note with text hi prints text='hi' after its date.
    return "Note{date=" + this.date + ", text='" + this.text + "'}";
  }

  public Note(LocalDate date, String text) {
    this.date = date;
    this.text = text;
  }

  /**
   * A note for today's date in the default time zone, with an empty text.
   */
  public Note() {
    // LocalDate with no arguments takes the current day.
    this(new LocalDate(), "");
  }
}
