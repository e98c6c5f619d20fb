/*
 * Builds an AlertDialog whose number picker chooses a luteal phase length from 10 to 16 days. The
 * constructor builds the whole dialog once, and show logs an open event and displays it. The
 * picked value reaches the caller only when Save is pressed, through the callback set by
 * setOnValueChanged, which defaults to a no-op. Cancel and dismissal deliver nothing.
 */
package com.selvator.period.ui.settings.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

public final class LutealLengthDialog {
    private final Analytics analytics = Analytics.Companion.getInstance();
    private final AlertDialog dialog;
    /**
     * The callback is read when Save is clicked, so replacing it after show still takes effect.
     */
    private Function1<? super Integer, Unit> onValueChanged;
    private View rootView;
    private static int minDays;
    private static int maxDays;
    private static int defaultDays;
    public static final Companion Companion;

    public LutealLengthDialog(final Context ctx, final int initialValue, final boolean showCheckbox) {
        // The no-op default lets Save work even if setOnValueChanged was never called.
        this.onValueChanged = NoOpIntCallback.INSTANCE;
        final View inflate = LayoutInflater.from(ctx).inflate(R.layout.length_picker_dialog, null);
        this.rootView = inflate;
        final NumberPicker numberPicker = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
        numberPicker.setMaxValue(LutealLengthDialog.maxDays);
        final NumberPicker numberPicker2 = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
        numberPicker2.setMinValue(LutealLengthDialog.minDays);
        final NumberPicker numberPicker3 = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
        int value;
        // Zero means no stored value. Example: initialValue 0 opens the picker at 14, while
        // initialValue 12 opens it at 12.
        if (initialValue == 0) {
            value = LutealLengthDialog.defaultDays;
        }
        else {
            value = initialValue;
        }
        numberPicker3.setValue(value);
        final NumberPicker numberPicker4 = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
        // Stops the wheel from wrapping from 16 back round to 10.
        numberPicker4.setWrapSelectorWheel(false);
        final CheckBox checkBox = (CheckBox)this.rootView.findViewById(AppResources.ViewIds.checkbox);
        // The caller decides whether the checkbox is visible; this class never reads its state.
        checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        this.dialog = new AlertDialog.Builder(ctx).setTitle(R.string.settings_luteal_phase_length).setView(this.rootView).setNegativeButton(R.string.app_cancel, null).setPositiveButton(R.string.app_save, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                applySelection();
            }
        }).create();
    }

    /**
     * The picker is read at click time, so the value delivered is whatever is selected when Save
     * is pressed.
     */
    private final void applySelection() {
        final NumberPicker numberPicker = (NumberPicker)this.rootView.findViewById(AppResources.ViewIds.numberPicker);
        this.onValueChanged.invoke(numberPicker.getValue());
    }

    static {
        // The bounds and default are static, so every instance uses the same range of 10 to 16,
        // with 14 as the default.
        LutealLengthDialog.minDays = 10;
        LutealLengthDialog.maxDays = 16;
        LutealLengthDialog.defaultDays = 14;
        Companion = new Companion(null);
    }

    public final void setOnValueChanged(final Function1<? super Integer, Unit> onValueChanged) {
        this.onValueChanged = onValueChanged;
    }

    public final void show() {
        this.analytics.logEvent("luteal_length_picker", AnalyticsEvent.OPEN, "", 0L);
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
            // Unboxes the argument through Number, so a non-numeric argument would throw
            // ClassCastException.
            this.onValue(((Number) o).intValue());
            return Unit.INSTANCE;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Lets callers use the default of 14 without building a dialog.
         */
        public final int getDefaultDays() {
            return LutealLengthDialog.defaultDays;
        }
    }
}
