/*
 * Wraps a non-cancelable AlertDialog holding the terms and privacy layout, whose single Accept
 * button stores terms version 38 in UserSettings. The whole dialog is built in the constructor;
 * show only logs an open event and displays it. The read-terms and read-privacy links open bundled
 * HTML assets in a WebViewDialog and log which page was opened, and the data-policy paragraph with
 * its export and delete links comes from LegalTextBuilder.
 */
package com.selvator.period.ui.settings.legal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.ui.settings.views.WebViewDialog;

public final class TermsDialog {
   private final Activity hostActivity;
   private final AlertDialog dialog;
   private final Analytics analytics = Analytics.Companion.getInstance();
   private final UserSettings settings = UserSettings.getInstance();
   /**
    * Holds the same activity as hostActivity; it is used for inflation, strings and the web
    * dialogs.
    */
   private final Activity context;

   public final void show() {
      this.analytics.logEvent("termaAndPrivacyDialog", AnalyticsEvent.OPEN, "", 0L);
      this.dialog.show();
   }

   private final void openTerms() {
      this.openAssetPage("file:///android_asset/terms.html");
      this.analytics.logEvent("terms", AnalyticsEvent.OPEN, "", 0L);
   }

   private final void openPrivacy() {
      this.openAssetPage("file:///android_asset/privacy.html");
      this.analytics.logEvent("privacy", AnalyticsEvent.OPEN, "", 0L);
   }

   private final void acceptTerms() {
      // Runs from the Accept button; the AlertDialog dismisses itself after a button press, so
      // nothing here closes it.
      this.settings.setTermsAcceptedVersion(38);
   }

   private final void openAssetPage(String url) {
      (new WebViewDialog((Context)this.context, url)).show();
   }

   public TermsDialog(Activity activity) {
      this.hostActivity = activity;
      this.context = this.hostActivity;
      View view = LayoutInflater.from((Context)this.context).inflate(com.selvator.period.R.layout.terms_and_privacy_dialog, null, false);
      // setCancelable(false) means a back press or a tap outside does not dismiss it, which leaves
      // Accept as the only way to close the dialog.
      AlertDialog created = (new AlertDialog.Builder((Context)this.context)).setPositiveButton((CharSequence)this.context.getString(com.selvator.period.R.string.app_accept), (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int it) {
            TermsDialog.this.acceptTerms();
         }
      })).setView(view).setCancelable(false).create();
      this.dialog = created;
      // Views are found in the inflated layout directly, since the dialog has not been shown yet.
      TextView textView = (TextView)view.findViewById(com.selvator.period.AppResources.ViewIds.readTermsButton);
      textView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            TermsDialog.this.openTerms();
         }
      }));
      textView = (TextView)view.findViewById(com.selvator.period.AppResources.ViewIds.readPrivacyButton);
      textView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            TermsDialog.this.openPrivacy();
         }
      }));
      textView = (TextView)view.findViewById(com.selvator.period.AppResources.ViewIds.secondParagraphView);
      textView.setText((CharSequence)(new LegalTextBuilder(this.hostActivity)).buildSecondParagraph());
      textView = (TextView)view.findViewById(com.selvator.period.AppResources.ViewIds.secondParagraphView);
      // Without LinkMovementMethod the export and delete highlights would not react to taps.
      textView.setMovementMethod(LinkMovementMethod.getInstance());
   }
}
