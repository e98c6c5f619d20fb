/*
 * Applies one switch change to one alarm. It marks the alarm enabled or disabled, saves it at once
 * through the owning NotificationsDialog's DAO, and logs an edit event.
 */
package com.selvator.period.ui.settings.views;

import com.selvator.period.db.model.Alarm;
import com.selvator.period.db.model.BaseModel;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AlarmToggleListener extends Lambda<Unit> implements Function1<Boolean, Unit> {
    final NotificationsDialog outer;
    final Alarm alarm;

    @Override
    public Unit invoke(Boolean checked) {
        this.onToggle(checked.booleanValue());
        return Unit.INSTANCE;
    }

    public final void onToggle(boolean value) {
        // Set before saving and logging, so the stored row and the logged label both carry the new
        // value. Switching off logs the type's string form followed by "_false".
        this.alarm.setEnabled(value);
        this.outer.getRepository().save(this.alarm);
        this.outer.getAnalytics().logEvent("alarm", AnalyticsEvent.EDIT, this.alarm.getType() + "_" + this.alarm.getEnabled(), 0L);
    }

    AlarmToggleListener(NotificationsDialog outer, Alarm alarm) {
        super(1);
        this.outer = outer;
        this.alarm = alarm;
    }
}
