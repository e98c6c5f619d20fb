/*
 * Shows a dialog for picking a cycle length in days and reports the choice through a callback. The
 * constructor inflates the layout, sets up the number picker and the "no info" checkbox, and
 * builds the AlertDialog once. `show` can then be called to display it. Tapping Save runs
 * `applySelection`, which hands either the picked value or the predictor default to the callback
 * set with `setOnValueChanged`. Ticking the checkbox swaps the picker for a "no info" text through
 * `updateVisibility`.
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

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.services.PeriodPredictor;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

public final class CycleLengthDialog {
  private final AlertDialog dialog;
  private final Analytics analytics = Analytics.Companion.getInstance();

  // Range of selectable cycle lengths, in days
  private static int minDays = 18;
  private static int maxDays = 60;
  private View rootView;
  /**
   * Starts as a no-op in the constructor, so tapping Save before a callback is set does nothing.
   */
  private Function1<? super Integer, Unit> onValueChanged;

  public CycleLengthDialog(Context context, int selectedDays, boolean showInfo) {
    this.onValueChanged = days -> Unit.INSTANCE;

    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.length_picker_dialog, null, false);
    rootView = view;
    NumberPicker numberPicker = (NumberPicker) rootView.findViewById(AppResources.ViewIds.numberPicker);
    // The bounds are set before `setValue` below, so the starting value is placed within 18..60
    // rather than within the picker's initial range.
    numberPicker.setMaxValue(maxDays);
    NumberPicker numberPicker2 = (NumberPicker) rootView.findViewById(AppResources.ViewIds.numberPicker);
    numberPicker2.setMinValue(minDays);
    NumberPicker numberPicker3 = (NumberPicker) rootView.findViewById(AppResources.ViewIds.numberPicker);
    int defaultCycleLength = selectedDays;
    // Zero means no length has been chosen yet, so the picker opens at the predictor default. For
    // example, 0 opens at the default, and 30 opens at 30.
    if (selectedDays == 0) {
      defaultCycleLength = PeriodPredictor.defaults.getCycleLength();
    }
    numberPicker3.setValue(defaultCycleLength);
    NumberPicker numberPicker4 = (NumberPicker) rootView.findViewById(AppResources.ViewIds.numberPicker);
    // Scrolling stops at 18 and at 60 instead of wrapping from 60 back to 18.
    numberPicker4.setWrapSelectorWheel(false);
    TextView textView = (TextView) rootView.findViewById(AppResources.ViewIds.noInfo);
    textView.setText(context.getString(R.string.no_info_cycle_length));
    ((CheckBox) rootView.findViewById(AppResources.ViewIds.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public final void onCheckedChanged(CompoundButton button, boolean checked) {
        updateVisibility(checked);
      }
    });
    CheckBox checkBox = (CheckBox) rootView.findViewById(AppResources.ViewIds.checkbox);
    // When `showInfo` is false, the checkbox is hidden and the user cannot change it.
    checkBox.setVisibility(showInfo ? View.VISIBLE : View.GONE);
    NumberPicker numberPicker5 = (NumberPicker) rootView.findViewById(AppResources.ViewIds.numberPicker);
    numberPicker5.getValue();
    // A null listener on Cancel only dismisses the dialog. Save dismisses it and reports the value
    // through `applySelection`.
    AlertDialog create = new AlertDialog.Builder(context).setTitle(R.string.cycle_long).setView(rootView).setNegativeButton(R.string.app_cancel, null).setPositiveButton(R.string.app_save, new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        applySelection();
      }
    }).create();
    dialog = create;
  }

  /**
   * Replaces the callback that is invoked on Save. It must be called before the user taps Save for
   * the value to be received.
   */
  public final void setOnValueChanged(Function1<? super Integer, Unit> onValueChanged) {
    this.onValueChanged = onValueChanged;
  }

  // A ticked checkbox means the user has no information, so the default length is reported
  private final void applySelection() {
    CheckBox checkBox = (CheckBox) rootView.findViewById(AppResources.ViewIds.checkbox);
    // For example, with the box unticked and the picker at 35, 35 is reported. With the box
    // ticked, the default is reported, whatever the picker shows.
    int days = checkBox.isChecked() ? PeriodPredictor.defaults.getCycleLength() : ((NumberPicker) rootView.findViewById(AppResources.ViewIds.numberPicker)).getValue();
    this.onValueChanged.invoke(days);
  }

  /**
   * INVISIBLE, rather than GONE, keeps the space of the hidden view, so swapping the picker and
   * the text does not change the layout size.
   */
  private final void updateVisibility(boolean checkBoxChecked) {
    if (checkBoxChecked) {
      NumberPicker numberPicker = (NumberPicker) this.rootView.findViewById(AppResources.ViewIds.numberPicker);
      numberPicker.setVisibility(View.INVISIBLE);
      TextView noInfo = (TextView) this.rootView.findViewById(AppResources.ViewIds.noInfo);
      noInfo.setVisibility(View.VISIBLE);
    } else {
      NumberPicker numberPicker = (NumberPicker) this.rootView.findViewById(AppResources.ViewIds.numberPicker);
      numberPicker.setVisibility(View.VISIBLE);
      TextView noInfo = (TextView) this.rootView.findViewById(AppResources.ViewIds.noInfo);
      noInfo.setVisibility(View.INVISIBLE);
    }

    // Each toggle is logged with its new state, for example "checked true".
    analytics.logEvent("cycle_checkbox", AnalyticsEvent.CLICK, "checked " + checkBoxChecked, 0L);
  }

  public final void show() {
    // The open event is logged on every call, so showing the same dialog twice logs it twice.
    analytics.logEvent("cycle_picker", AnalyticsEvent.OPEN, "", 0L);
    dialog.show();
  }
}
