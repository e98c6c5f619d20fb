package com.selvator.period.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.e.a.e;

import b.f.b.g;
import b.f.b.i;
import b.f.b.j;
import b.f.b.p;
import b.r;

import com.selvator.period.Ids.ViewIds;
import com.selvator.period.R;
import com.selvator.period.services.RemoteConfig;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.services.events.EventBus;
import com.selvator.period.services.events.EventListener;
import com.selvator.period.services.events.EventNames;
import com.selvator.period.ui.settings.credentials.PinSetupFragment;
import com.selvator.period.ui.settings.views.SettingsArrowView;
import com.selvator.period.ui.settings.views.SettingsPersonalView;
import com.selvator.period.ui.settings.views.SwitchView;
import com.selvator.period.utils.AppUtils;
import com.selvator.period.utils.fragments.DialogUtils;

import java.util.HashMap;

/**
 * Settings screen. It wires each row to its action, keeps the PIN switch in step with stored
 * settings and refreshes the period info row when menstruation data changes.
 */
public final class SettingsFragment extends androidx.e.a.d implements EventListener {
   public static final SettingsFragment.Companion companion = new SettingsFragment.Companion((g)null);
   /**
    * Read through Companion.getTag().
    */
   private static String TAG = "SettingsFragment";
   private HashMap viewCache;
   private UserSettings settings;
   private final Analytics analytics;
   private final RemoteConfig remoteConfig;

   public SettingsFragment() {
      this.settings = UserSettings.Companion.getInstance();
      this.analytics = Analytics.Companion.getInstance();
      this.remoteConfig = RemoteConfig.Companion.getInstance();
   }

   @Override
   public void a(Bundle savedInstanceState) {
      super.a(savedInstanceState);
      // Subscribed here and unsubscribed in y(). onEvent still checks the event name.
      EventBus.instance.subscribe((EventListener)this, EventNames.instance.getMenstruationUpdatedEvent());
   }

   @Override
   public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      j.b(inflater, "inflater");
      return inflater.inflate(R.layout.settings_fragment, container, false);
   }

   @Override
   public void a(View view, Bundle savedInstanceState) {
      j.b(view, "view");
      // Each setup step returns early when k(), m() or o() yields null, leaving that row without a
      // title or click action.
      this.setupNotificationsView();
      this.setupFirstDayView();
      this.setupBackupView();
      this.setupPrivacyView();
      this.setupFeedbackView();
      this.setupRateUsView();
      ((ImageView)this.findCachedView(ViewIds.backButton)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View it) {
            SettingsFragment.this.closeSettings();
         }
      }));
      // When remote config centres the action bar, this screen's own header row is hidden (8 is
      // View.GONE).
      if(this.remoteConfig.isActionBarCentered()) {
         LinearLayout header = (LinearLayout)this.findCachedView(ViewIds.header);
         j.a(header, "header");
         header.setVisibility(8);
      }

   }

   @Override
   public void w() {
      super.w();
      // The PIN row is set up here rather than with the other rows, so its switch is re-read from
      // settings each time w() runs.
      this.setupPinView();
   }

   private final void setupPinView() {
      String label = this.a(R.string.settings_pin);
      j.a(label, "getString(R.string.settings_pin)");
      // The switch is on exactly when a PIN is stored.
      boolean enabled = this.settings.getPinNumber() != null;
      ((SwitchView)this.findCachedView(ViewIds.pinView)).setLabelAndChecked(label, enabled);
      final SettingsFragment fragment = this;
      // Function reference to openPinSetup bound to this fragment
      final class ShowSetupPinReference extends i implements b.f.a.a_2 {
         @Override
         public Object a_() {
            this.showSetupPinFragment();
            return r.a;
         }

         public final void showSetupPinFragment() {
            ((SettingsFragment)this.b_4).openPinSetup();
         }

         ShowSetupPinReference(SettingsFragment target) {
            super(0, target);
         }

         @Override
         public final b.h.c a() {
            return p.a(SettingsFragment.class);
         }

         @Override
         public final String b() {
            return "showSetupPinFragment";
         }

         @Override
         public final String c() {
            return "showSetupPinFragment()V";
         }
      }
      ((SwitchView)this.findCachedView(ViewIds.pinView)).setOnSwitchClicked((b.f.a.a_2)(new ShowSetupPinReference(fragment)));
      // Function reference to handlePinSwitch bound to this fragment
      final class PinSwitchChangedReference extends i implements b.f.a.b_2 {
         @Override
         public Object a(Object value) {
            this.onPinSwitchChanged(((Boolean)value).booleanValue());
            return r.a;
         }

         public final void onPinSwitchChanged(boolean isChecked) {
            ((SettingsFragment)this.b_4).handlePinSwitch(isChecked);
         }

         PinSwitchChangedReference(SettingsFragment target) {
            super(1, target);
         }

         @Override
         public final b.h.c a() {
            return p.a(SettingsFragment.class);
         }

         @Override
         public final String b() {
            return "onPinSwitchChanged";
         }

         @Override
         public final String c() {
            return "onPinSwitchChanged(Z)V";
         }
      }
      ((SwitchView)this.findCachedView(ViewIds.pinView)).setOnSwitchChanged((b.f.a.b_2)(new PinSwitchChangedReference(fragment)));
   }

   private final void openPinSetup() {
      e activity = this.m();
      if(activity != null) {
         j.a(activity, "activity ?: return");
         DialogUtils.showFragment$default((androidx.e.a.d)(new PinSetupFragment()), activity, false, false, 6, (Object)null);
      }

   }

   /**
    * Turning the switch on without a stored PIN opens setup and sets the switch back off. The
    * switch then stays off until setup stores a PIN and w() runs again.
    */
   private final void handlePinSwitch(boolean isChecked) {
      if(isChecked && this.settings.getPinNumber() == null) {
         this.openPinSetup();
         ((SwitchView)this.findCachedView(ViewIds.pinView)).setChecked(false);
      } else {
         // Also reached when isChecked is true and a PIN already exists. PIN, security question
         // and answer are always cleared together.
         Analytics.logEvent$default(this.analytics, "pin", AnalyticsEvent.REMOVE, (String)null, 0L, 12, (Object)null);
         UserSettings userSettings = this.settings;
         // One null value is reused for all three fields.
         String none = (String)null;
         userSettings.setPinNumber(none);
         this.settings.setSecurityQuestion(none);
         this.settings.setSecurityAnswer(none);
      }

   }

   private final void setupNotificationsView() {
      Context context = this.k();
      if(context != null) {
         j.a(context, "context ?: return");
         SettingsArrowView arrowView = (SettingsArrowView)this.findCachedView(ViewIds.notificationsView);
         String title = context.getString(R.string.settings_notifications);
         j.a(title, "context.getString(R.string.settings_notifications)");
         // The notifications row gets a title only, and the description is left to the default.
         SettingsArrowView.setTitleAndDescription$default(arrowView, title, (String)null, 2, (Object)null);
         ((SettingsArrowView)this.findCachedView(ViewIds.notificationsView)).setOnArrowClick((b.f.a.a_2)(new NotificationsAction(context)));
      }

   }

   private final void setupFirstDayView() {
      Context context = this.k();
      if(context != null) {
         j.a(context, "context ?: return");
         String title = this.a(R.string.settings_first_day_week);
         j.a(title, "getString(R.string.settings_first_day_week)");
         // The description shows the name of the day currently used as the first day of the week.
         String dayName = AppUtils.INSTANCE.dayOfWeekName(AppUtils.INSTANCE.firstDayOfWeek(context));
         ((SettingsArrowView)this.findCachedView(ViewIds.firstDay)).setTitleAndDescription(title, AppUtils.INSTANCE.weekdayLabel(context, dayName));
         ((SettingsArrowView)this.findCachedView(ViewIds.firstDay)).setOnArrowClick((b.f.a.a_2)(new FirstDayAction(context)));
      }

   }

   private final void setupBackupView() {
      e activity = this.m();
      if(activity != null) {
         j.a(activity, "activity ?: return");
         // The backup row needs both the activity and o(). If either is null, the row is left
         // untitled and gets no action.
         androidx.e.a.i fragmentManager = this.o();
         if(fragmentManager != null) {
            j.a(fragmentManager, "fragmentManager ?: return");
            SettingsArrowView arrowView = (SettingsArrowView)this.findCachedView(ViewIds.backupView);
            String title = activity.getString(R.string.settings_transfer_data);
            j.a(title, "activity.getString(R.str\u2026g.settings_transfer_data)");
            SettingsArrowView.setTitleAndDescription$default(arrowView, title, (String)null, 2, (Object)null);
            ((SettingsArrowView)this.findCachedView(ViewIds.backupView)).setOnArrowClick((b.f.a.a_2)(new BackupAction(activity, fragmentManager)));
         }
      }

   }

   private final void setupPrivacyView() {
      e activity = this.m();
      if(activity != null) {
         j.a(activity, "activity ?: return");
         SettingsArrowView arrowView = (SettingsArrowView)this.findCachedView(ViewIds.privacyView);
         String title = activity.getString(R.string.terms_legal);
         j.a(title, "activity.getString(R.string.terms_legal)");
         SettingsArrowView.setTitleAndDescription$default(arrowView, title, (String)null, 2, (Object)null);
         ((SettingsArrowView)this.findCachedView(ViewIds.privacyView)).setOnArrowClick((b.f.a.a_2)(new PrivacyAction(activity)));
      }

   }

   private final void setupFeedbackView() {
      Context context = this.k();
      if(context != null) {
         j.a(context, "context ?: return");
         SettingsArrowView arrowView = (SettingsArrowView)this.findCachedView(ViewIds.feedbackView);
         String title = context.getString(R.string.rate_app_contact_us);
         j.a(title, "context.getString(R.string.rate_app_contact_us)");
         SettingsArrowView.setTitleAndDescription$default(arrowView, title, (String)null, 2, (Object)null);
         ((SettingsArrowView)this.findCachedView(ViewIds.feedbackView)).setOnArrowClick((b.f.a.a_2)(new FeedbackAction(context)));
      }

   }

   private final void setupRateUsView() {
      e activity = this.m();
      if(activity != null) {
         j.a(activity, "activity ?: return");
         SettingsArrowView arrowView = (SettingsArrowView)this.findCachedView(ViewIds.rateUsView);
         String title = activity.getString(R.string.settings_rate_us_header);
         j.a(title, "activity.getString(R.str\u2026.settings_rate_us_header)");
         SettingsArrowView.setTitleAndDescription$default(arrowView, title, (String)null, 2, (Object)null);
         ((SettingsArrowView)this.findCachedView(ViewIds.rateUsView)).setOnArrowClick((b.f.a.a_2)(new RateUsAction(activity)));
      }

   }

   /**
    * The back click is logged before the fragment is popped.
    */
   private final void closeSettings() {
      Analytics.logEvent$default(this.analytics, "back", AnalyticsEvent.CLICK, (String)null, 0L, 12, (Object)null);
      DialogUtils.popFragment(this);
   }

   @Override
   public void y() {
      super.y();
      // Pairs with the subscribe in a(Bundle). Without it the fragment would stay registered on
      // the bus after y().
      EventBus.instance.unsubscribe((EventListener)this);
   }

   @Override
   public void onEvent(String event) {
      j.b(event, "event");
      // The refresh runs only when s() is true. Other event names are ignored.
      if(this.s() && j.a((Object)EventNames.instance.getMenstruationUpdatedEvent(), (Object)event)) {
         ((SettingsPersonalView)this.findCachedView(ViewIds.settingsPeriodInfoView)).refresh();
      }

   }

   public void clearFindViewByIdCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   // Looks up a view by id once and caches it until the view is destroyed
   public View findCachedView(int id) {
      // The map is created lazily on the first lookup.
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(id));
      if(view == null) {
         View root = this.v();
         // Returns null without caching when v() has no root, so a later call can retry.
         if(root == null) {
            return null;
         }

         // A null result is stored too, but the next get sees null and looks the view up again.
         view = root.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   public void f() {
      super.f();
      // Cleared after super.f(), so views from an old root are never reused.
      this.clearFindViewByIdCache();
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Returns the static TAG, "SettingsFragment".
       */
      public final String getTag() {
         return SettingsFragment.TAG;
      }

      public Companion(g constructorMarker) {
         this();
      }
   }
}
