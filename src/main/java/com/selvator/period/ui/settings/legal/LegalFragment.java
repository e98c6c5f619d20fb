/*
 * Shows the legal settings screen with four consent checkboxes and their linked labels.
 * onCreateView sets the analytics and targeted-ads boxes from UserSettings before onViewCreated
 * attaches listeners, so restoring them does not reveal the Done button. After that, changing
 * either of those boxes reveals Done, while touching the terms or data-processing box re-checks it
 * and shows a warning. Done writes only the choices that changed, logs each one and closes the
 * host activity; the back button closes the fragment without saving. Views are found through an id
 * cache that is emptied when the view is destroyed.
 */
package com.selvator.period.ui.settings.legal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.services.analytics.AnalyticsScreen;
import com.selvator.period.utils.AppUtils;
import com.selvator.period.utils.ActivityHelper;
import com.selvator.period.utils.DialogUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Screen about legal settings - ads, data processing and analytics.
 */
public final class LegalFragment extends Fragment {
   private static String screenName = "Legal";
   private final Analytics analytics = Analytics.Companion.getInstance();
   /**
    * Maps view id to the view found for it; created lazily by findCachedView and emptied in
    * onDestroyView, so views from a destroyed hierarchy are not handed out after the view is
    * recreated.
    */
   private HashMap viewCache;
   private final UserSettings settings = UserSettings.getInstance();

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      View view = inflater.inflate(com.selvator.period.R.layout.legal_fragment, container, false);
      // Uses view.findViewById rather than the cache because getView stays null until this method
      // returns; setting the states before any listener exists keeps the Done button hidden at
      // start.
      CheckBox analyticsBox = (CheckBox)view.findViewById(com.selvator.period.AppResources.ViewIds.analyticsCheckbox);
      analyticsBox.setChecked(this.settings.isAnalyticsAccepted());
      CheckBox targetedAdsBox = (CheckBox)view.findViewById(com.selvator.period.AppResources.ViewIds.targetedAdsCheckbox);
      targetedAdsBox.setChecked(this.settings.isTargetedAdsAccepted());
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ((ImageView)this.findCachedView(com.selvator.period.AppResources.ViewIds.backButton)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            LegalFragment.this.closeScreen();
         }
      }));
      ((AppCompatButton)this.findCachedView(com.selvator.period.AppResources.ViewIds.doneButton)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            LegalFragment.this.saveConsentSettings();
         }
      }));
      this.setupSecondParagraph();
      // Must run after the initial check states are set in onCreateView, or restoring them would
      // fire the listeners.
      this.setupConsentCheckboxes();
      this.setupTermsLabel();
      this.setupTargetedAdsLabel();
      this.setupAnalyticsLabel();
      this.analytics.trackScreen((Activity)this.getActivity(), AnalyticsScreen.LEGAL);
   }

   /**
    * Does nothing when the fragment has no activity, because LegalTextBuilder needs an Activity
    * for its dialogs and restart.
    */
   private final void setupSecondParagraph() {
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         TextView paragraphView = (TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.secondParagraphView);
         paragraphView.setText((CharSequence)(new LegalTextBuilder((Activity)activity)).buildSecondParagraph());
         TextView paragraphViewAgain = (TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.secondParagraphView);
         // Without LinkMovementMethod the clickable highlights in the paragraph would not react to
         // taps.
         paragraphViewAgain.setMovementMethod(LinkMovementMethod.getInstance());
      }
   }

   /**
    * Each box gets its own listener instance, but every instance decides what to do by comparing
    * the clicked box with the cached views.
    */
   private final void setupConsentCheckboxes() {
      ((CheckBox)this.findCachedView(com.selvator.period.AppResources.ViewIds.processingDataCheckbox)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new LegalFragment.ConsentCheckListener()));
      ((CheckBox)this.findCachedView(com.selvator.period.AppResources.ViewIds.termsCheckbox)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new LegalFragment.ConsentCheckListener()));
      ((CheckBox)this.findCachedView(com.selvator.period.AppResources.ViewIds.analyticsCheckbox)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new LegalFragment.ConsentCheckListener()));
      ((CheckBox)this.findCachedView(com.selvator.period.AppResources.ViewIds.targetedAdsCheckbox)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new LegalFragment.ConsentCheckListener()));
   }

   private final void setupTermsLabel() {
      String terms = this.getString(com.selvator.period.R.string.terms_and_conditions);
      String privacy = this.getString(com.selvator.period.R.string.initial_settings_privacy);
      TextView termsLabel = (TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.termsLabel);
      String agreement = this.getString(com.selvator.period.R.string.initial_settings_agreement);
      // The agreement format takes terms as its first argument and privacy as its second; Linkify
      // then searches the result for those same two strings.
      String text = String.format(agreement, terms, privacy);
      termsLabel.setText((CharSequence)text);
      TextView termsLabelAgain = (TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.termsLabel);
      termsLabelAgain.setMovementMethod(LinkMovementMethod.getInstance());
      // Each match of the terms text becomes a link whose URL is the scheme terms_period: followed
      // by the matched text; privacy gets privacy_period: the same way.
      Linkify.addLinks((TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.termsLabel), Pattern.compile(terms), "terms_period:");
      Linkify.addLinks((TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.termsLabel), Pattern.compile(privacy), "privacy_period:");
   }

   private final void setupTargetedAdsLabel() {
      // Held in a final local so the anonymous callback can use it; the label stays unset when the
      // fragment is detached.
      final Context context = this.getContext();
      if(context != null) {
         String adsText = this.getString(com.selvator.period.R.string.legal_ads);
         String learnMore = this.getString(com.selvator.period.R.string.legal_learn_more);
         Spannable spannable = Spannable.Factory.getInstance().newSpannable((CharSequence)adsText);
         AppUtils appUtils = AppUtils.INSTANCE;
         // applyHighlight receives the full text, the learn-more phrase and the spannable; the
         // callback passed here opens AdProvidersDialog with the captured context.
         Spannable highlighted = appUtils.applyHighlight(adsText, learnMore, spannable, (Function0)(new Function0() {
            @Override
            public Object invoke() {
               this.openAdsInfo();
               return Unit.INSTANCE;
            }

            public final void openAdsInfo() {
               (new AdProvidersDialog(context)).open();
            }
         }));
         TextView adsLabel = (TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.targetedAdsLabel);
         adsLabel.setText((CharSequence)highlighted);
         adsLabel = (TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.targetedAdsLabel);
         adsLabel.setMovementMethod(LinkMovementMethod.getInstance());
      }
   }

   /**
    * The learn-more text held in privacy is both the format argument and the Linkify pattern, so
    * the privacy_period: link lands exactly on that phrase inside the formatted label.
    */
   private final void setupAnalyticsLabel() {
      String privacy = this.getString(com.selvator.period.R.string.legal_learn_more);
      TextView analyticsLabel = (TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.analyticsLabel);
      String format = this.getString(com.selvator.period.R.string.legal_analytics);
      String text = String.format(format, privacy);
      analyticsLabel.setText((CharSequence)text);
      analyticsLabel = (TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.analyticsLabel);
      analyticsLabel.setMovementMethod(LinkMovementMethod.getInstance());
      Linkify.addLinks((TextView)this.findCachedView(com.selvator.period.AppResources.ViewIds.analyticsLabel), Pattern.compile(privacy), "privacy_period:");
   }

   /**
    * Called on every change to either required box, checked or unchecked, and logs "terms checked"
    * each time before any dialog is shown.
    */
   private final void showTermsWarning(CompoundButton buttonView) {
      this.analytics.logEvent(screenName, AnalyticsEvent.EDIT, "terms checked", 0L);
      Context context = this.getContext();
      if(context != null) {
         // Re-checking puts the required box back in its checked state; the dialog's single button
         // only dismisses it.
         buttonView.setChecked(true);
         (new AlertDialog.Builder(context)).setMessage((CharSequence)this.getString(com.selvator.period.R.string.legal_warning)).setPositiveButton((CharSequence)this.getString(com.selvator.period.R.string.app_close), null).create().show();
      }
   }

   private final void closeScreen() {
      this.analytics.logEvent(screenName, AnalyticsEvent.CLOSE, "", 0L);
      DialogUtils.closeFragment(this);
   }

   /**
    * Each box is compared with the stored value, so unchanged choices are neither written nor
    * logged; for example, analytics stored true and the box unchecked gives
    * setAnalyticsAccepted(false) and the event "enabled: false".
    */
   private final void saveConsentSettings() {
      CheckBox checkbox = (CheckBox)this.findCachedView(com.selvator.period.AppResources.ViewIds.analyticsCheckbox);
      boolean isAccepted = checkbox.isChecked();
      if(this.settings.isAnalyticsAccepted() != isAccepted) {
         this.settings.setAnalyticsAccepted(isAccepted);
         this.analytics.logEvent("collect_analytics", AnalyticsEvent.EDIT, "enabled: " + isAccepted, 0L);
      }

      CheckBox adsCheckbox = (CheckBox)this.findCachedView(com.selvator.period.AppResources.ViewIds.targetedAdsCheckbox);
      boolean isAdsAccepted = adsCheckbox.isChecked();
      if(this.settings.isTargetedAdsAccepted() != isAdsAccepted) {
         this.settings.setTargetedAdsAccepted(isAdsAccepted);
         this.analytics.logEvent("target_ads", AnalyticsEvent.EDIT, "enabled: " + isAdsAccepted, 0L);
      }

      // The activity is closed only while the fragment is attached; the settings are already
      // written either way.
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         ActivityHelper.close((Activity)activity);
      }
   }

   private final void showDoneButton() {
      AppCompatButton doneButton = (AppCompatButton)this.findCachedView(com.selvator.period.AppResources.ViewIds.doneButton);
      // Nothing here hides the button again after the first change to an optional consent box.
      doneButton.setVisibility(View.VISIBLE);
   }

   /**
    * Needs the null check because the cache exists only after the first findCachedView call.
    */
   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   // Finds a view in the fragment's root view once and keeps it by id.
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view;
      // A null from findViewById is stored, but get then returns null for it, so the search simply
      // repeats on the next call.
      if((view = (View)this.viewCache.get(Integer.valueOf(id))) == null) {
         View root = this.getView();
         // Returns null before onCreateView has finished or after the view is destroyed; callers
         // cast and use the result at once, so they must run while the view exists.
         if(root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing after super.onDestroyView means the next onCreateView starts with an empty cache.
      this.clearViewCache();
   }

   /**
    * A box matching none of the four ids leaves the screen unchanged.
    */
   private final class ConsentCheckListener implements CompoundButton.OnCheckedChangeListener {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         if(buttonView == LegalFragment.this.findCachedView(com.selvator.period.AppResources.ViewIds.termsCheckbox)) {
            LegalFragment.this.showTermsWarning(buttonView);
         } else if(buttonView == LegalFragment.this.findCachedView(com.selvator.period.AppResources.ViewIds.processingDataCheckbox)) {
            LegalFragment.this.showTermsWarning(buttonView);
         } else if(buttonView == LegalFragment.this.findCachedView(com.selvator.period.AppResources.ViewIds.targetedAdsCheckbox)) {
            LegalFragment.this.showDoneButton();
         } else if(buttonView == LegalFragment.this.findCachedView(com.selvator.period.AppResources.ViewIds.analyticsCheckbox)) {
            LegalFragment.this.showDoneButton();
         }

      }

      public ConsentCheckListener() {
      }
   }
}
