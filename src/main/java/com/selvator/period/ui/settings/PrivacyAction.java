/*
 * Zero-argument callback for the legal row. invoke() calls openLegal, which passes a new
 * LegalFragment and the stored activity to DialogUtils.showFragment, then returns Unit.
 */
package com.selvator.period.ui.settings;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.selvator.period.ui.settings.legal.LegalFragment;
import com.selvator.period.utils.DialogUtils;

final class PrivacyAction extends Lambda implements Function0 {
   final FragmentActivity activity;

   public Object invoke() {
      this.openLegal();
      return Unit.INSTANCE;
   }

   public final void openLegal() {
      DialogUtils.showFragment(new LegalFragment(), this.activity);
   }

   PrivacyAction(FragmentActivity activity) {
      super(0);
      this.activity = activity;
   }
}
