package com.selvator.period.db.model.info;

/**
 * Categories of an info entry; SexAmountMigration matches SEX by name in the type column.
 */
public enum InfoType {
  NONE,
  FLOW,
  MOOD,
  SYMPTOMS,
  SEX,
  ;
}
