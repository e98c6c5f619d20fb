package com.selvator.period.ui.settings;

import android.content.Context;

import b.f.b.k;
import b.r;

import com.selvator.period.ui.settings.views.FirstDayOfWeekDialog;

/**
 * Click handler for the first-day row. Each click builds a new FirstDayOfWeekDialog on the
 * captured context.
 */
final class FirstDayAction extends k implements b.f.a.a_2 {
   final Context context;

   public Object a_() {
      this.showFirstDayDialog();
      return r.a;
   }

   public final void showFirstDayDialog() {
      (new FirstDayOfWeekDialog(this.context)).show();
   }

   FirstDayAction(Context context) {
      super(0);
      this.context = context;
   }
}
