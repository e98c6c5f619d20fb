package com.selvator.period.ui.settings;

import android.content.Context;

import b.f.b.k;
import b.r;

import com.selvator.period.ui.settings.views.FeedbackSender;

/**
 * Click handler for the feedback row. Each click sends through a new FeedbackSender labelled
 * "feedback".
 */
final class FeedbackAction extends k implements b.f.a.a_2 {
   final Context context;

   public Object a_() {
      this.sendFeedback();
      return r.a;
   }

   public final void sendFeedback() {
      (new FeedbackSender(this.context, "feedback")).send();
   }

   FeedbackAction(Context context) {
      super(0);
      this.context = context;
   }
}
