/*
 * Zero-argument callback for the feedback row: each invoke() creates a new FeedbackSender from the
 * stored context and the string "feedback", calls send(), then returns Unit.
 */
package com.selvator.period.ui.settings;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.selvator.period.ui.settings.views.FeedbackSender;

final class FeedbackAction extends Lambda implements Function0 {
   final Context context;

   public Object invoke() {
      this.sendFeedback();
      return Unit.INSTANCE;
   }

   public final void sendFeedback() {
      (new FeedbackSender(this.context, "feedback")).send();
   }

   FeedbackAction(Context context) {
      super(0);
      this.context = context;
   }
}
