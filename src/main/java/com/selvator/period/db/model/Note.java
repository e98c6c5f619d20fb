package com.selvator.period.db.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

public final class Note extends BaseModel {
  private LocalDate date;
  private String text;

  public final LocalDate getDate() {
    return this.date;
  }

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
    return "Note{date=" + this.date + ", text='" + this.text + "'}";
  }

  public Note(LocalDate date, String text) {
    this.date = date;
    this.text = text;
  }

  // Default-argument constructor: bit 1 defaults the date to today, bit 2 the text to empty.
  public Note(LocalDate date, String text, int defaults, DefaultConstructorMarker marker) {
    // A bit set in defaults discards the passed argument, so date or text may be null there.
    this((defaults & 1) != 0 ? new LocalDate() : date, (defaults & 2) != 0 ? "" : text);
  }

  /**
   * Passes 3 so both defaults apply: today's date in the default time zone and an empty text.
   */
  public Note() {
    this(null, null, 3, null);
  }
}
