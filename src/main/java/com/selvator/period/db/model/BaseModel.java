package com.selvator.period.db.model;

import java.io.Serializable;

/**
 * Every stored record has a text id, null until the record is saved.
 */
public abstract class BaseModel implements Serializable {
  private String id;

  public final String getId() {
    return this.id;
  }

  public final void setId(String id) {
    this.id = id;
  }
}
