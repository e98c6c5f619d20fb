/*
 * Dialog that lists one on/off row per stored alarm, ordered by alarm type. The constructor reads
 * all alarms from the AlarmDao, sorts them with AlarmOrderComparator and adds a SwitchView row for
 * each. A row's change passes through AlarmToggleAdapter to an AlarmToggleListener, which saves
 * that alarm at once. OK and cancel only log the close, so nothing is left to commit or roll back.
 */
package com.selvator.period.ui.settings.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.AlarmDao;
import com.selvator.period.db.model.Alarm;
import com.selvator.period.db.model.AlarmType;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

import java.util.Comparator;
import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class NotificationsDialog {
    private final Analytics analytics;
    /**
     * Alarm DAO from the database singleton. The constructor reads from it and each row's listener
     * writes to it.
     */
    private final AlarmDao repository;
    private final Context context;
    private final AlertDialog dialog;

    /**
     * These getters let AlarmToggleListener, a separate class, read the private repository and
     * analytics.
     */
    final AlarmDao getRepository() {
        return this.repository;
    }

    final Analytics getAnalytics() {
        return this.analytics;
    }

    /**
     * Builds one row: the title and description come from the alarm's type, and the switch starts
     * at the stored enabled flag. The toggle callback wraps a listener bound to this alarm
     * instance, so every later toggle changes and saves that same object.
     */
    private final View createAlarmRow(Alarm alarm) {
        String title = this.alarmTitle(alarm.getType());
        String description = this.alarmDescription(alarm.getType());
        boolean enabled = alarm.getEnabled();
        SwitchView switchView = new SwitchView(this.context);
        AlarmToggleListener toggleListener = new AlarmToggleListener(this, alarm);
        // The callback is attached only after the initial state is set, so that initial state
        // never reaches AlarmToggleListener.
        switchView.setLabelAndChecked(title, enabled);
        switchView.setDescription(description);
        switchView.setOnSwitchChanged((Function1)(new AlarmToggleAdapter(toggleListener)));
        return (View)switchView;
    }

    /**
     * Each of the four handled types maps to one string resource, and any other value throws
     * NoWhenBranchMatchedException. A new AlarmType therefore needs a case here and in
     * alarmDescription.
     */
    private final String alarmTitle(AlarmType type) {
        switch(type) {
            case PERIOD:
                String title = this.context.getString(R.string.app_period);
                return title;
            case PERIOD_DELAY:
                title = this.context.getString(R.string.settings_notifications_period_delay);
                return title;
            case FERTILITY:
                title = this.context.getString(R.string.app_fertility);
                return title;
            case OVULATION:
                title = this.context.getString(R.string.app_ovulation);
                return title;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Same rules as alarmTitle, for the text shown under each row's title.
     */
    private final String alarmDescription(AlarmType type) {
        switch(type) {
            case PERIOD:
                String description = this.context.getString(R.string.settings_notification_description_period);
                return description;
            case PERIOD_DELAY:
                description = this.context.getString(R.string.settings_notification_description_delay);
                return description;
            case FERTILITY:
                description = this.context.getString(R.string.settings_notification_description_fertility);
                return description;
            case OVULATION:
                description = this.context.getString(R.string.settings_notification_description_ovulation);
                return description;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Shared by the OK button and the cancel listener, so both ways out log the same close event.
     */
    private final void logClose() {
        this.analytics.logEvent("notification_dialog", AnalyticsEvent.CLOSE, "", 0L);
    }

    public final void show() {
        this.analytics.logEvent("notification_dialog", AnalyticsEvent.OPEN, "", 0L);
        this.dialog.show();
    }

    public NotificationsDialog(Context context) {
        this.context = context;
        this.analytics = Analytics.Companion.getInstance();
        this.repository = PeriodDatabase.Companion.getInstance().getAlarmDao();
        View view = LayoutInflater.from(this.context).inflate(R.layout.notifications_view, null, false);
        // Read while the dialog is being constructed, so the rows show the alarms as stored at
        // that moment. An empty result leaves the list empty.
        Iterable alarms = (Iterable)this.repository.findAll();
        Comparator comparator = (Comparator)(new AlarmOrderComparator());
        // sortedWith returns a new list and is stable, so alarms of the same type keep the DAO's
        // order.
        Iterable sortedAlarms = (Iterable)CollectionsKt.sortedWith(alarms, comparator);
        Iterator iterator = sortedAlarms.iterator();

        // Each alarm row is preceded by a spacer view.
        while(iterator.hasNext()) {
            Object next = iterator.next();
            Alarm alarm = (Alarm)next;
            // With three alarms, six children are added in the order spacer, row, spacer, row,
            // spacer, row.
            LinearLayout alarmsLayout = (LinearLayout)view.findViewById(AppResources.ViewIds.alarmsLayout);
            EmptyView spacer = new EmptyView(this.context);
            alarmsLayout.addView((View)spacer);
            alarmsLayout = (LinearLayout)view.findViewById(AppResources.ViewIds.alarmsLayout);
            View row = this.createAlarmRow(alarm);
            alarmsLayout.addView(row);
        }

        AlertDialog created = (new AlertDialog.Builder(this.context)).setView(view).setPositiveButton((CharSequence)this.context.getString(R.string.app_ok), (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                NotificationsDialog.this.logClose();
            }
        })).setOnCancelListener((DialogInterface.OnCancelListener)(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                NotificationsDialog.this.logClose();
            }
        })).create();
        this.dialog = created;
    }
}
