/*
 * Subtypes for info entries, with NONE and then groups for flow, mood, symptoms and sex, set apart
 * by blank lines.
 */
package com.selvator.period.db.model.info;

public enum InfoDetail {
  NONE,

  FLOW_LIGHT,
  FLOW_MEDIUM,
  FLOW_HEAVY,

  HAPPY,
  SAD,
  CALM,

  ALL_FINE,
  HEADACHE,
  CRAMPS,
  TENDER_BREASTS,
  ACNE,
  BLOATING,

  NO_SEX,
  PROTECTED_SEX,
  UNPROTECTED_SEX,
  ;
}
