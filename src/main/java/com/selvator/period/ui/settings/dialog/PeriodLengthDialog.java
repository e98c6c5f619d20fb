/*
 * Builds an AlertDialog with a number picker for period length from 1 to 12 days, plus an optional
 * checkbox. While the box is checked, the picker is hidden, a "no info" text is shown, and Save
 * delivers the PeriodPredictor default instead of the picked value. The constructor wires
 * everything once, show logs an open event and displays the dialog, and the result reaches the
 * caller only on Save, through the callback from setOnValueChanged. The callback defaults to a
 * no-op; Cancel delivers nothing.
 */
package com.selvator.period.ui.settings.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.services.PeriodPredictor;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

public final class PeriodLengthDialog {
    private final Analytics analytics = Analytics.Companion.getInstance();
    private final AlertDialog dialog;
    /**
     * Read at Save time; replacing it after show still takes effect.
     */
    private Function1<? super Integer, Unit> onValueChanged;
    private View rootView;
    private static int minDays;
    private static int maxDays;

    public PeriodLengthDialog(final Context ctx, final int initialValue, final boolean showCheckbox) {
        this.onValueChanged = NoOpIntCallback.INSTANCE;
        final View inflate = LayoutInflater.from(ctx).inflate(R.layout.length_picker_dialog, null);
        this.rootView = inflate;
        final NumberPicker numberPicker = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
        numberPicker.setMaxValue(PeriodLengthDialog.maxDays);
        final NumberPicker numberPicker2 = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
        numberPicker2.setMinValue(PeriodLengthDialog.minDays);
        final NumberPicker numberPicker3 = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
        int days;
        // Zero means no stored value, so the picker opens at the predictor's default menstruation
        // length; any other value is used as given.
        if (initialValue == 0) {
            days = PeriodPredictor.defaults.getMenstruationLength();
        }
        else {
            days = initialValue;
        }
        numberPicker3.setValue(days);
        final NumberPicker numberPicker4 = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
        numberPicker4.setWrapSelectorWheel(false);
        final TextView noInfoText = (TextView)this.rootView.findViewById(AppResources.ViewIds.noInfo);
        // Set once here; updateVisibility only toggles whether it is visible.
        noInfoText.setText(ctx.getString(R.string.no_info_period_length));
        final CheckBox checkBox = (CheckBox)this.rootView.findViewById(AppResources.ViewIds.checkbox);
        checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        ((CheckBox)this.rootView.findViewById(AppResources.ViewIds.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                updateVisibility(isChecked);
            }
        });
        this.dialog = new AlertDialog.Builder(ctx).setTitle(R.string.period_long).setView(this.rootView).setNegativeButton(R.string.app_cancel, null).setPositiveButton(R.string.app_save, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                applySelection();
            }
        }).create();
    }

    private final void applySelection() {
        final CheckBox checkBox = (CheckBox)this.rootView.findViewById(AppResources.ViewIds.checkbox);
        int days;
        // The checkbox wins over the picker. Example: with the picker at 7, a checked box delivers
        // the predictor default, and an unchecked box delivers 7.
        if (checkBox.isChecked()) {
            days = PeriodPredictor.defaults.getMenstruationLength();
        }
        else {
            final NumberPicker numberPicker = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
            days = numberPicker.getValue();
        }
        this.onValueChanged.invoke(days);
    }

    // Hides the picker and shows the "no info" text while the checkbox is checked.
    private final void updateVisibility(final boolean checked) {
        if (checked) {
            final NumberPicker numberPicker = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
            // INVISIBLE rather than GONE keeps the picker's space in the layout, so the dialog
            // does not resize as the box is toggled.
            numberPicker.setVisibility(View.INVISIBLE);
            final TextView textView = (TextView)this.rootView.findViewById(AppResources.ViewIds.noInfo);
            textView.setVisibility(View.VISIBLE);
        }
        else {
            final NumberPicker numberPicker = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
            numberPicker.setVisibility(View.VISIBLE);
            final TextView textView = (TextView)this.rootView.findViewById(AppResources.ViewIds.noInfo);
            textView.setVisibility(View.INVISIBLE);
        }
        // The label is "checked true" or "checked false", and an event is logged on every toggle.
        this.analytics.logEvent("period_checkbox", AnalyticsEvent.CLICK, "checked " + checked, 0L);
    }

    static {
        // Static bounds shared by all instances: the picker runs from 1 to 12 days.
        PeriodLengthDialog.minDays = 1;
        PeriodLengthDialog.maxDays = 12;
    }

    public final void setOnValueChanged(final Function1<? super Integer, Unit> onValueChanged) {
        this.onValueChanged = onValueChanged;
    }

    /**
     * Logs the open event each time the dialog is shown, not once per construction.
     */
    public final void show() {
        this.analytics.logEvent("period_picker", AnalyticsEvent.OPEN, "", 0L);
        this.dialog.show();
    }

    // Default callback that ignores the picked value.
    static final class NoOpIntCallback extends Lambda implements Function1 {
        public static final NoOpIntCallback INSTANCE;

        NoOpIntCallback() {
            super(1);
        }

        public final void onValue(final int value) {
        }

        static {
            INSTANCE = new NoOpIntCallback();
        }

        @Override
        public Object invoke(final Object o) {
            // Unboxes the argument through Number and ignores it; a non-numeric argument would
            // throw ClassCastException.
            this.onValue(((Number) o).intValue());
            return Unit.INSTANCE;
        }
    }
}
