package com.selvator.period.ui.settings;

import androidx.e.a.e;

import b.f.b.k;
import b.r;

import com.selvator.period.ui.settings.legal.LegalFragment;
import com.selvator.period.utils.fragments.DialogUtils;

/**
 * Click handler for the terms row. Each click shows a fresh LegalFragment on the activity captured
 * at setup, via DialogUtils.
 */
final class PrivacyAction extends k implements b.f.a.a_2 {
   final e activity;

   public Object a_() {
      this.openLegal();
      return r.a;
   }

   public final void openLegal() {
      DialogUtils.showFragment$default((androidx.e.a.d)(new LegalFragment()), this.activity, false, false, 6, (Object)null);
   }

   PrivacyAction(e activity) {
      super(0);
      this.activity = activity;
   }
}
