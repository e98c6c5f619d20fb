/*
 * Model for one named string setting; key and value start empty, and both setters throw on null
 * through Kotlin's parameter check.
 */
package com.selvator.period.db.model;

import kotlin.jvm.internal.Intrinsics;

public final class KeyValue extends BaseModel {
  private String key = "";
  private String value = "";

  public final String getKey() {
    return this.key;
  }

  public final void setKey(String key) {
    Intrinsics.checkParameterIsNotNull(key, "<set-?>");
    this.key = key;
  }

  public final String getValue() {
    return this.value;
  }

  public final void setValue(String value) {
    Intrinsics.checkParameterIsNotNull(value, "<set-?>");
    this.value = value;
  }
}
