/*
 * Zero-argument callback for the first-day-of-week row: each invoke() goes through
 * showFirstDayDialog to open a fresh FirstDayOfWeekDialog on the stored context, then returns
 * Unit.
 */
package com.selvator.period.ui.settings;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.selvator.period.ui.settings.views.FirstDayOfWeekDialog;

final class FirstDayAction extends Lambda implements Function0 {
   final Context context;

   public Object invoke() {
      this.showFirstDayDialog();
      return Unit.INSTANCE;
   }

   public final void showFirstDayDialog() {
      (new FirstDayOfWeekDialog(this.context)).show();
   }

   FirstDayAction(Context context) {
      super(0);
      this.context = context;
   }
}
