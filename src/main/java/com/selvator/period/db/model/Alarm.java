package com.selvator.period.db.model;

import kotlin.jvm.internal.Intrinsics;

public final class Alarm extends BaseModel {
  /**
   * Has no setter, so the type is fixed once the alarm is built.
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
    if (this != other) {
      if (other instanceof Alarm) {
        Alarm alarm = (Alarm) other;
        if (Intrinsics.areEqual(this.type, alarm.type)) {
          boolean sameEnabled;
          if (this.enabled == alarm.enabled) {
            sameEnabled = true;
          } else {
            sameEnabled = false;
          }

          if (sameEnabled) {
            return true;
          }
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    byte zero = 0;
    AlarmType alarmType = this.type;
    int result;
    if (alarmType != null) {
      result = alarmType.hashCode();
    } else {
      result = 0;
    }

    result *= 31;
    boolean isEnabled = this.enabled;
    byte enabledHash = zero;
    if (isEnabled) {
      enabledHash = 1;
    }

    return enabledHash + result;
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
