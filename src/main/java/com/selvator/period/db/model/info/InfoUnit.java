package com.selvator.period.db.model.info;

/**
 * Units an info entry's amount may be measured in, with NONE for no unit.
 */
public enum InfoUnit {
  NONE,
  KILOGRAMS,
  MILLILITRES,
  CENTIMETERS,
  CELSIUS,
  ;
}
