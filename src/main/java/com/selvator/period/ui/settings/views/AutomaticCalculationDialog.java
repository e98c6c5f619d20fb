/*
 * Dialog for choosing the automatic calculation length in cycles: 1, 3, 6 or 9. The constructor
 * inflates the layout, checks the button that matches the stored length and builds the dialog.
 * Save runs save, which reads the checked button, stores its count in UserSettings and then runs
 * the save listener. Cancel has no listener and only closes the dialog, storing nothing.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AutomaticCalculationDialog {
    private final UserSettings settings;
    /**
     * Inflated layout that holds the four radio buttons; every button lookup in this class goes
     * through it.
     */
    private View dialogView;
    private final AlertDialog dialog;
    /**
     * Runs after each save, whether or not the length changed. It defaults to a no-op so save can
     * invoke it without a null check, and it must be set before the user presses Save to be
     * notified.
     */
    private Function0<Unit> onSaveListener;
    private final Analytics analytics;

    public final void setOnSaveListener(Function0<Unit> listener) {
        this.onSaveListener = listener;
    }

    public final void show() {
        this.analytics.logEvent("automatic_calculation_dialog", AnalyticsEvent.OPEN, "", 0L);
        this.dialog.show();
    }

    private final void save() {
        int length = this.readSelectedCycle();
        // Compared before storing, so only a real change is logged. With 3 stored, picking 6 logs
        // "new length: 6"; picking 3 again logs nothing but still stores the value and runs the
        // listener.
        if (this.settings.getAutomaticCalculationLength() != length) {
            this.analytics.logEvent("automatic_calculation", AnalyticsEvent.EDIT, "new length: " + length, 0L);
        }

        this.settings.setAutomaticCalculationLength(length);
        this.onSaveListener.invoke();
    }

    // Number of cycles chosen in the radio group.
    private final int readSelectedCycle() {
        int cycles;
        RadioButton button;
        // Buttons are tested in ascending order and the first checked one wins. If none is
        // checked, the method throws instead of returning a default.
        found: {
            button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.oneCycle);
            if (button.isChecked()) {
                cycles = 1;
                break found;
            }

            button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.threeCycle);
            if (button.isChecked()) {
                cycles = 3;
                break found;
            }

            button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.sixCycle);
            if (button.isChecked()) {
                cycles = 6;
                break found;
            }

            button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.nineCycle);
            if (button.isChecked()) {
                cycles = 9;
                return cycles;
            }

            throw new IllegalStateException("all buttons unchecked");
        }

        return cycles;
    }

    /**
     * Pre-checks the button for the stored length. Any length other than 1, 3 or 6, for example 0
     * or 12, checks the nine-cycle button, so saving without touching the buttons then stores 9.
     */
    private final void selectCurrentCycle() {
        int length = this.settings.getAutomaticCalculationLength();
        RadioButton button;
        if (length != 1) {
            if (length != 3) {
                if (length != 6) {
                    button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.nineCycle);
                } else {
                    button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.sixCycle);
                }
            } else {
                button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.threeCycle);
            }
        } else {
            button = (RadioButton)this.dialogView.findViewById(AppResources.ViewIds.oneCycle);
        }

        button.setChecked(true);
    }

    public AutomaticCalculationDialog(Context context) {
        this.settings = UserSettings.getInstance();
        this.analytics = Analytics.Companion.getInstance();
        this.onSaveListener = (Function0<Unit>)DefaultSaveAction.INSTANCE;
        View view = LayoutInflater.from(context).inflate(R.layout.automatic_calculation_dialog, null, false);
        this.dialogView = view;
        // Must run after dialogView is assigned, because selectCurrentCycle looks the buttons up
        // in it.
        this.selectCurrentCycle();
        AlertDialog created = (new AlertDialog.Builder(context)).setTitle(R.string.settings_automatic_calculation_title).setPositiveButton(R.string.app_save, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                AutomaticCalculationDialog.this.save();
            }
        })).setNegativeButton(R.string.app_cancel, null).setView(this.dialogView).create();
        this.dialog = created;
    }
}
