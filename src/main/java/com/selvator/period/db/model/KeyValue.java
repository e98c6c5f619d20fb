package com.selvator.period.db.model;

import b.f.b.j;

public final class KeyValue extends BaseModel {
  /**
   * Defaults to an empty string, not null, until set.
   */
  private String key = "";
  private String value = "";

  public final String getKey() {
    return this.key;
  }

  public final void setKey(String key) {
    j.b(key, "<set-?>");
    this.key = key;
  }

  public final String getValue() {
    return this.value;
  }

  public final void setValue(String value) {
    j.b(value, "<set-?>");
    this.value = value;
  }
}
