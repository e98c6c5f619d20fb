/*
 * Zero-argument callback for the notifications row: each invoke() builds a new NotificationsDialog
 * from the stored context and shows it, then returns Unit, so no dialog is kept between taps.
 */
package com.selvator.period.ui.settings;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.selvator.period.ui.settings.views.NotificationsDialog;

final class NotificationsAction extends Lambda implements Function0 {
   final Context context;

   public Object invoke() {
      this.showNotificationsDialog();
      return Unit.INSTANCE;
   }

   public final void showNotificationsDialog() {
      (new NotificationsDialog(this.context)).show();
   }

   NotificationsAction(Context context) {
      super(0);
      this.context = context;
   }
}
