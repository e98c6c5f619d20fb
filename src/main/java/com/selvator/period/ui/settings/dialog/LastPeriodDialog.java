/*
 * Shows a dialog with a calendar for picking the date of the last period and reports it through a
 * callback. The constructor limits the calendar to dates up to today, tracks each tapped day in
 * `selectedDate`, and wires the "no info" checkbox to `updateVisibility`. Tapping Save runs
 * `applySelection`, which reports the tracked date, or null when the checkbox is ticked.
 * `setOnValueChanged` sets the receiver, and `show` displays the dialog that was built in the
 * constructor.
 */
package com.selvator.period.ui.settings.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class LastPeriodDialog {
  private final AlertDialog dialog;
  private View rootView;
  /**
   * Holds today's date until the user taps a day. Saving without touching the calendar therefore
   * reports today.
   */
  private LocalDate selectedDate;
  private final Analytics analytics = Analytics.Companion.getInstance();

  public final void setOnValueChanged(Function1<? super LocalDate, Unit> onValueChanged) {
    this.onValueChanged = onValueChanged;
  }
  /**
   * The callback is a no-op until `setOnValueChanged` replaces it. Its argument may be null.
   */
  private Function1<? super LocalDate, Unit> onValueChanged;

  // A ticked checkbox means the user has no information, so null is reported
  private final void applySelection() {
    Function1<? super LocalDate, Unit> callback = this.onValueChanged;
    CheckBox checkBox = (CheckBox) this.rootView.findViewById(AppResources.ViewIds.checkbox);
    // For example, with the box ticked, null is reported even if a day was tapped earlier.
    LocalDate date = !checkBox.isChecked() ? this.selectedDate : null;
    callback.invoke(date);
  }

  /**
   * Shows either the calendar or the "no info" text. INVISIBLE keeps the hidden view's space, so
   * the layout size stays the same.
   */
  private final void updateVisibility(boolean checkBoxChecked) {
    if (checkBoxChecked) {
      CalendarView datePicker = (CalendarView) this.rootView.findViewById(AppResources.ViewIds.datePicker);
      datePicker.setVisibility(View.INVISIBLE);
      TextView noInfo = (TextView) this.rootView.findViewById(AppResources.ViewIds.noInfo);
      noInfo.setVisibility(View.VISIBLE);
    } else {
      CalendarView datePicker = (CalendarView) this.rootView.findViewById(AppResources.ViewIds.datePicker);
      datePicker.setVisibility(View.VISIBLE);
      TextView noInfo = (TextView) this.rootView.findViewById(AppResources.ViewIds.noInfo);
      noInfo.setVisibility(View.INVISIBLE);
    }

    // Every toggle is logged with its new state.
    analytics.logEvent("period_checkbox", AnalyticsEvent.CLICK, "checked " + checkBoxChecked, 0L);
  }

  public final void show() {
    // The open event is logged on each call.
    analytics.logEvent("period_picker", AnalyticsEvent.OPEN, "", 0L);
    dialog.show();
  }

  public LastPeriodDialog(Context context) {
    this.selectedDate = new LocalDate();
    this.onValueChanged = date -> Unit.INSTANCE;
    LayoutInflater inflater = LayoutInflater.from(context);
    // The layout is inflated without a parent. It gets its container when it is passed to
    // `setView` below.
    View view = inflater.inflate(R.layout.last_period_picker, null);
    this.rootView = view;
    CalendarView datePicker = (CalendarView) this.rootView.findViewById(AppResources.ViewIds.datePicker);
    DateTime startOfToday = (new LocalDate()).toDateTimeAtStartOfDay();
    // The maximum is midnight at the start of today, so today is the latest day that can be picked
    // and future days are blocked.
    datePicker.setMaxDate(startOfToday.getMillis());
    ((CalendarView) this.rootView.findViewById(AppResources.ViewIds.datePicker)).setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
      @Override
      public final void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        // CalendarView months are zero-based
        selectedDate = new LocalDate(year, month + 1, dayOfMonth);
      }
    });
    ((CheckBox) this.rootView.findViewById(AppResources.ViewIds.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public final void onCheckedChanged(CompoundButton button, boolean checked) {
        updateVisibility(checked);
      }
    });
    // The dialog is built once here. Cancel only dismisses it, while Save dismisses it and reports
    // the selection.
    AlertDialog create = (new AlertDialog.Builder(context)).setTitle(R.string.last_period_date).setView(this.rootView).setNegativeButton(R.string.app_cancel, null).setPositiveButton(R.string.app_save, new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        applySelection();
      }
    }).create();
    this.dialog = create;
  }
}
