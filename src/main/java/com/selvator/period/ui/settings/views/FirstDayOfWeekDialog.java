/*
 * Dialog for choosing the first day of the week from Saturday, Sunday and Monday. The constructor
 * inflates the layout, checks the button for the stored day or the locale's default, and builds
 * the dialog. OK runs saveDay, which maps the checked button back to a SettingsWeekDay name,
 * stores it in UserSettings and publishes the menstruation-updated event on the EventBus. Sunday
 * is the fallback in every mapping between names and buttons.
 */
package com.selvator.period.ui.settings.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.services.events.EventBus;
import com.selvator.period.services.events.EventNames;
import com.selvator.period.ui.settings.SettingsWeekDay;
import com.selvator.period.utils.AppUtils;

public final class FirstDayOfWeekDialog {
    private final UserSettings settings;
    private View dialogView;
    private final AlertDialog dialog;
    /**
     * Kept for the locale lookup in currentDay as well as for the inflater and the dialog builder.
     */
    private final Context context;
    private final Analytics analytics;

    public final void show() {
        this.analytics.logEvent("first_day_of_week_dialog", AnalyticsEvent.OPEN, "", 0L);
        this.dialog.show();
    }

    private final void saveDay() {
        String day = this.dayNameOf(this.selectedButton());
        // A stored null matches no name, so the first save after nothing was stored is logged too.
        if (!day.equals(this.settings.getFirstDayOfWeek())) {
            this.analytics.logEvent("calendar_first_day", AnalyticsEvent.EDIT, "new day: " + day, 0L);
        }

        this.settings.setFirstDayOfWeek(day);
        // Published after the new day is stored. It is sent on every OK, even when the day is
        // unchanged.
        EventBus.instance.publish(EventNames.instance.getMenstruationUpdatedEvent());
    }

    // Stored first day, or the locale's first day when none is stored yet.
    private final String currentDay() {
        String day;
        if ((day = this.settings.getFirstDayOfWeek()) == null) {
            // With nothing stored, AppUtils turns the locale's first-day number into a name. If
            // that name is not one of the three offered, buttonFor checks Sunday.
            int firstDay = AppUtils.INSTANCE.firstDayOfWeek(this.context);
            day = AppUtils.INSTANCE.dayOfWeekName(firstDay);
        }

        return day;
    }

    /**
     * Matches the button by reference against the three inflated buttons. Any other button maps to
     * SUNDAY, but selectedButton only returns one of those three.
     */
    private final String dayNameOf(RadioButton button) {
        return button == this.dialogView.findViewById(AppResources.ViewIds.saturday) ? SettingsWeekDay.SATURDAY.name() : (button == this.dialogView.findViewById(AppResources.ViewIds.sunday) ? SettingsWeekDay.SUNDAY.name() : (button == this.dialogView.findViewById(AppResources.ViewIds.monday) ? SettingsWeekDay.MONDAY.name() : SettingsWeekDay.SUNDAY.name()));
    }

    /**
     * Inverse of dayNameOf: a SATURDAY, SUNDAY or MONDAY name gives its button, and null or any
     * other string gives the Sunday button. This way the constructor always gets a button to
     * check.
     */
    private final RadioButton buttonFor(String day) {
        RadioButton button;
        if (SettingsWeekDay.SATURDAY.name().equals(day)) {
            button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.saturday);
            return button;
        } else {
            if (SettingsWeekDay.SUNDAY.name().equals(day)) {
                button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.sunday);
            } else if (SettingsWeekDay.MONDAY.name().equals(day)) {
                button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.monday);
            } else {
                button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.sunday);
            }

            return button;
        }
    }

    /**
     * Tests Monday, Saturday and then Sunday, and returns the first checked button. With none
     * checked it still returns Sunday, so saveDay never gets null.
     */
    private final RadioButton selectedButton() {
        RadioButton button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.monday);
        RadioButton selected;
        if (button.isChecked()) {
            selected = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.monday);
            return selected;
        } else {
            button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.saturday);
            if (button.isChecked()) {
                selected = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.saturday);
                return selected;
            } else {
                button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.sunday);
                if (button.isChecked()) {
                    selected = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.sunday);
                } else {
                    selected = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.sunday);
                }

                return selected;
            }
        }
    }

    public FirstDayOfWeekDialog(Context context) {
        this.context = context;
        this.settings = UserSettings.getInstance();
        this.analytics = Analytics.Companion.getInstance();
        View view = LayoutInflater.from(this.context).inflate(R.layout.first_day_week_dialog, null, false);
        this.dialogView = view;
        // Runs after dialogView is assigned, because buttonFor looks the buttons up in it.
        this.buttonFor(this.currentDay()).setChecked(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setPositiveButton(R.string.app_ok, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                FirstDayOfWeekDialog.this.saveDay();
            }
        })).setOnDismissListener((DialogInterface.OnDismissListener)(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                // Dismissal follows OK as well as back or outside taps, so the close is logged
                // however the dialog ends.
                FirstDayOfWeekDialog.this.analytics.logEvent("first_day_of_week_dialog", AnalyticsEvent.CLOSE, "", 0L);
            }
        })).setView(this.dialogView);
        AlertDialog created = builder.create();
        this.dialog = created;
    }
}
