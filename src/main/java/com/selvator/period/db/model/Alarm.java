/*
 * Model for one alarm setting, an AlarmType plus an on/off flag, compared and hashed by those two
 * values.
 */
package com.selvator.period.db.model;

public final class Alarm extends BaseModel {
  /**
   * Has no setter, so the type is fixed once the constructor sets it.
   */
  private AlarmType type;
  private boolean enabled;

  public final AlarmType getType() {
    return this.type;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final boolean getEnabled() {
    return this.enabled;
  }

  @Override
  public boolean equals(Object other) {
    // Returns true at once for the same object; otherwise only another Alarm with the same type
    // and enabled flag is equal, and state from BaseModel plays no part.
    if (this != other) {
      if (other instanceof Alarm) {
        Alarm alarm = (Alarm) other;
        if (this.type == alarm.type && this.enabled == alarm.enabled) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * Agrees with equals: the type's hash (0 when null) times 31, plus 1 if enabled; a null, enabled
   * type gives 0*31+1 = 1.
   */
  @Override
  public int hashCode() {
    AlarmType alarmType = this.type;
    int result;
    if (alarmType != null) {
      result = alarmType.hashCode();
    } else {
      result = 0;
    }

    result *= 31;
    return (this.enabled ? 1 : 0) + result;
  }

  @Override
  public String toString() {
    return "Alarm(type=" + this.type + ", enabled=" + this.enabled + ")";
  }

  public Alarm(AlarmType type, boolean enabled) {
    this.type = type;
    this.enabled = enabled;
  }
}
