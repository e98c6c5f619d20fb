package com.selvator.period.ui.settings;

import android.app.Activity;

import androidx.e.a.e;

import b.f.b.k;
import b.r;

import com.selvator.period.utils.RateAppHelper;

/**
 * Click handler for the rate row. Each click shows the rate dialog with the source label
 * "settings".
 */
final class RateUsAction extends k implements b.f.a.a_2 {
   final e activity;

   public Object a_() {
      this.openRateApp();
      return r.a;
   }

   public final void openRateApp() {
      (new RateAppHelper((Activity)this.activity, "settings")).showRateDialog();
   }

   RateUsAction(e activity) {
      super(0);
      this.activity = activity;
   }
}
