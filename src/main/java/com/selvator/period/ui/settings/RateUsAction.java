/*
 * Zero-argument callback for the rate-us row. invoke() creates a RateAppHelper from the stored
 * activity and the string "settings", calls showRateDialog, then returns Unit.
 */
package com.selvator.period.ui.settings;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.selvator.period.utils.RateAppHelper;

final class RateUsAction extends Lambda implements Function0 {
   final FragmentActivity activity;

   public Object invoke() {
      this.openRateApp();
      return Unit.INSTANCE;
   }

   public final void openRateApp() {
      (new RateAppHelper((Activity)this.activity, "settings")).showRateDialog();
   }

   RateUsAction(FragmentActivity activity) {
      super(0);
      this.activity = activity;
   }
}
