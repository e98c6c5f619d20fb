package com.selvator.period.ui.settings;

import android.content.Context;

import b.f.b.k;
import b.r;

import com.selvator.period.ui.settings.views.NotificationsDialog;

/**
 * Click handler for the notifications row. Each click opens a new NotificationsDialog using the
 * captured context.
 */
final class NotificationsAction extends k implements b.f.a.a_2 {
   final Context context;

   public Object a_() {
      this.showNotificationsDialog();
      return r.a;
   }

   public final void showNotificationsDialog() {
      (new NotificationsDialog(this.context)).show();
   }

   NotificationsAction(Context context) {
      super(0);
      this.context = context;
   }
}
