/*
 * Main settings screen, built from a fixed set of rows. onViewCreated gives each arrow row its
 * title and attaches one of six Function0 action classes: notifications, first day of week,
 * backup, privacy, feedback and rate us. It also hides the header when remote config centres the
 * action bar. The PIN switch is set up on every onResume from whether UserSettings holds a PIN,
 * and its callbacks go through function references to openPinSetup and handlePinSwitch. The
 * fragment listens on the EventBus from onCreate to onDestroy and refreshes the period info view
 * when menstruation data changes.
 */
package com.selvator.period.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import com.selvator.period.AppResources.ViewIds;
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
import com.selvator.period.utils.DialogUtils;

import java.util.HashMap;

public final class SettingsFragment extends Fragment implements EventListener {
   /**
    * Created once during class initialisation. The marker argument selects the constructor that is
    * callable from outside Companion.
    */
   public static final SettingsFragment.Companion companion = new SettingsFragment.Companion((DefaultConstructorMarker)null);
   /**
    * Read as SettingsFragment.TAG or through Companion.getTag().
    */
   public static final String TAG = "SettingsFragment";
   /**
    * Maps a boxed view id to its View under the current root. It is created on first lookup and
    * emptied in onDestroyView.
    */
   private HashMap viewCache;
   private UserSettings settings;
   private final Analytics analytics;
   private final RemoteConfig remoteConfig;

   public SettingsFragment() {
      // All three services are taken from their shared instances at construction, so the setup
      // methods and callbacks can use them at once.
      this.settings = UserSettings.getInstance();
      this.analytics = Analytics.Companion.getInstance();
      this.remoteConfig = RemoteConfig.Companion.getInstance();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Subscribed here and unsubscribed in onDestroy(). onEvent still checks the event name.
      EventBus.instance.subscribe((EventListener)this, EventNames.instance.getMenstruationUpdatedEvent());
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.settings_fragment, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      // Each setup step returns early when getContext(), getActivity() or getFragmentManager() yields null, leaving that row without a
      // title or click action.
      this.setupNotificationsView();
      // The setup steps do not depend on each other, so their order only affects which rows are
      // filled first.
      this.setupFirstDayView();
      this.setupBackupView();
      this.setupPrivacyView();
      this.setupFeedbackView();
      // Each arrow row receives a new action object on every onViewCreated, which replaces any
      // action from an earlier view.
      this.setupRateUsView();
      ((ImageView)this.findCachedView(ViewIds.backButton)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View it) {
            SettingsFragment.this.closeSettings();
         }
      }));
      // When remote config centres the action bar, this screen's own header row is hidden.
      if(this.remoteConfig.isActionBarCentered()) {
         // The cast assumes the header id resolves to a LinearLayout in settings_fragment. GONE
         // also removes the space the header would take.
         LinearLayout header = (LinearLayout)this.findCachedView(ViewIds.header);
         header.setVisibility(View.GONE);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      // The PIN row is set up here rather than with the other rows, so its switch is re-read from
      // settings each time onResume() runs.
      this.setupPinView();
   }

   private final void setupPinView() {
      // The label comes from the fragment's resources, which needs an attached fragment. onResume
      // ensures this.
      String label = this.getString(R.string.settings_pin);
      // The switch shows as on exactly when a PIN number is stored, meaning getPinNumber() returns
      // a non-null value.
      boolean enabled = this.settings.getPinNumber() != null;
      ((SwitchView)this.findCachedView(ViewIds.pinView)).setLabelAndChecked(label, enabled);
      // Captured once, so both reference classes below bind to the same fragment as their
      // receiver.
      final SettingsFragment fragment = this;
      // Function reference to openPinSetup bound to this fragment
      final class ShowSetupPinReference extends FunctionReference implements Function0 {
         @Override
         public Object invoke() {
            // A tap on the switch row ends in openPinSetup on the bound fragment.
            this.showSetupPinFragment();
            return Unit.INSTANCE;
         }

         public final void showSetupPinFragment() {
            ((SettingsFragment)this.receiver).openPinSetup();
         }

         ShowSetupPinReference(SettingsFragment target) {
            // Arity 0, with the fragment as the bound receiver that showSetupPinFragment reads
            // back.
            super(0, target);
         }

         @Override
         public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(SettingsFragment.class);
         }

         @Override
         public final String getName() {
            return "showSetupPinFragment";
         }

         @Override
         public final String getSignature() {
            return "showSetupPinFragment()V";
         }
      }
      ((SwitchView)this.findCachedView(ViewIds.pinView)).setOnSwitchClicked((Function0)(new ShowSetupPinReference(fragment)));
      // Function reference to handlePinSwitch bound to this fragment
      final class PinSwitchChangedReference extends FunctionReference implements Function1 {
         @Override
         public Object invoke(Object value) {
            // The switch reports its new checked state as a boxed Boolean, which is unboxed here
            // and passed on to handlePinSwitch.
            this.onPinSwitchChanged(((Boolean)value).booleanValue());
            return Unit.INSTANCE;
         }

         public final void onPinSwitchChanged(boolean isChecked) {
            ((SettingsFragment)this.receiver).handlePinSwitch(isChecked);
         }

         PinSwitchChangedReference(SettingsFragment target) {
            // Arity 1, with the fragment as the bound receiver used by onPinSwitchChanged.
            super(1, target);
         }

         @Override
         public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(SettingsFragment.class);
         }

         @Override
         public final String getName() {
            return "onPinSwitchChanged";
         }

         @Override
         public final String getSignature() {
            return "onPinSwitchChanged(Z)V";
         }
      }
      ((SwitchView)this.findCachedView(ViewIds.pinView)).setOnSwitchChanged((Function1)(new PinSwitchChangedReference(fragment)));
   }

   private final void openPinSetup() {
      // Does nothing when the fragment is not attached to an activity, so a tap in that state
      // opens no setup screen.
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         DialogUtils.showFragment(new PinSetupFragment(), activity);
      }

   }

   /**
    * Turning the switch on without a stored PIN opens setup and sets the switch back off. The
    * switch then stays off until setup stores a PIN and onResume() runs again.
    */
   private final void handlePinSwitch(boolean isChecked) {
      // For example, switching on while getPinNumber() is null opens PinSetupFragment and leaves
      // the switch unchecked.
      if(isChecked && this.settings.getPinNumber() == null) {
         this.openPinSetup();
         ((SwitchView)this.findCachedView(ViewIds.pinView)).setChecked(false);
      } else {
         // In the other branch the removal is logged first. Then the PIN, the security question
         // and the answer are cleared together, so no question or answer stays behind without a
         // PIN.
         this.analytics.logEvent("pin", AnalyticsEvent.REMOVE, "", 0L);
         this.settings.setPinNumber(null);
         this.settings.setSecurityQuestion(null);
         this.settings.setSecurityAnswer(null);
      }

   }

   private final void setupNotificationsView() {
      // This row needs only a Context, both for its title and for the NotificationsAction that
      // opens the dialog on a tap.
      Context context = this.getContext();
      if(context != null) {
         SettingsArrowView arrowView = (SettingsArrowView)this.findCachedView(ViewIds.notificationsView);
         // The single-argument setTitleAndDescription is used, as on the backup, privacy, feedback
         // and rate-us rows. Only the first-day row also passes a description.
         String title = context.getString(R.string.settings_notifications);
         arrowView.setTitleAndDescription(title);
         ((SettingsArrowView)this.findCachedView(ViewIds.notificationsView)).setOnArrowClick((Function0)(new NotificationsAction(context)));
      }

   }

   private final void setupFirstDayView() {
      Context context = this.getContext();
      if(context != null) {
         String title = this.getString(R.string.settings_first_day_week);
         // Two steps: AppUtils turns the context's first-day value into a day name, and
         // weekdayLabel turns that name into the text shown as this row's description.
         String dayName = AppUtils.INSTANCE.dayOfWeekName(AppUtils.INSTANCE.firstDayOfWeek(context));
         ((SettingsArrowView)this.findCachedView(ViewIds.firstDay)).setTitleAndDescription(title, AppUtils.INSTANCE.weekdayLabel(context, dayName));
         ((SettingsArrowView)this.findCachedView(ViewIds.firstDay)).setOnArrowClick((Function0)(new FirstDayAction(context)));
      }

   }

   private final void setupBackupView() {
      // The activity serves as the Context for the title string and is also handed on to
      // BackupDialog.
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         // The backup row needs both the activity and getFragmentManager(). If either is null, the row is left
         // untitled and gets no action.
         FragmentManager fragmentManager = this.getFragmentManager();
         if(fragmentManager != null) {
            SettingsArrowView arrowView = (SettingsArrowView)this.findCachedView(ViewIds.backupView);
            // The title comes from the activity's resources, the same Context the dialog receives
            // later.
            String title = activity.getString(R.string.settings_transfer_data);
            arrowView.setTitleAndDescription(title);
            ((SettingsArrowView)this.findCachedView(ViewIds.backupView)).setOnArrowClick((Function0)(new BackupAction(activity, fragmentManager)));
         }
      }

   }

   private final void setupPrivacyView() {
      // PrivacyAction needs the activity itself, not just a Context, because
      // DialogUtils.showFragment takes a FragmentActivity.
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         SettingsArrowView arrowView = (SettingsArrowView)this.findCachedView(ViewIds.privacyView);
         String title = activity.getString(R.string.terms_legal);
         arrowView.setTitleAndDescription(title);
         ((SettingsArrowView)this.findCachedView(ViewIds.privacyView)).setOnArrowClick((Function0)(new PrivacyAction(activity)));
      }

   }

   private final void setupFeedbackView() {
      Context context = this.getContext();
      if(context != null) {
         SettingsArrowView arrowView = (SettingsArrowView)this.findCachedView(ViewIds.feedbackView);
         // The feedback row reuses the contact-us string as its title.
         String title = context.getString(R.string.rate_app_contact_us);
         arrowView.setTitleAndDescription(title);
         ((SettingsArrowView)this.findCachedView(ViewIds.feedbackView)).setOnArrowClick((Function0)(new FeedbackAction(context)));
      }

   }

   private final void setupRateUsView() {
      // RateAppHelper is built from the activity, so this row also needs a non-null getActivity().
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         SettingsArrowView arrowView = (SettingsArrowView)this.findCachedView(ViewIds.rateUsView);
         String title = activity.getString(R.string.settings_rate_us_header);
         arrowView.setTitleAndDescription(title);
         ((SettingsArrowView)this.findCachedView(ViewIds.rateUsView)).setOnArrowClick((Function0)(new RateUsAction(activity)));
      }

   }

   private final void closeSettings() {
      // The back tap is logged before the fragment closes, so the event is recorded even though
      // the view is then torn down.
      this.analytics.logEvent("back", AnalyticsEvent.CLICK, "", 0L);
      // Uses the same DialogUtils.closeFragment path as the back button in the luteal phase
      // screen.
      DialogUtils.closeFragment(this);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Pairs with the subscribe in onCreate(Bundle). Without it the fragment would stay registered on
      // the bus after onDestroy().
      EventBus.instance.unsubscribe((EventListener)this);
   }

   @Override
   public void onEvent(String event) {
      // The refresh runs only when isAdded() is true. Other event names are ignored.
      if(this.isAdded() && EventNames.instance.getMenstruationUpdatedEvent().equals(event)) {
         ((SettingsPersonalView)this.findCachedView(ViewIds.settingsPeriodInfoView)).refresh();
      }

   }

   /**
    * Does nothing if no lookup has created the map yet.
    */
   public void clearFindViewByIdCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   // Looks up a view by id once and caches it until the view is destroyed
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // A cached View from the current root is returned without touching the view tree.
      View view = (View)this.viewCache.get(Integer.valueOf(id));
      if(view == null) {
         View root = this.getView();
         // Returns null without caching when getView() has no root, so a later call can retry.
         if(root == null) {
            return null;
         }

         view = root.findViewById(id);
         // A null from findViewById is stored too. The next get() returns null again, so the id is
         // searched once more.
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Cleared after super.onDestroyView(), so views from an old root are never reused.
      this.clearFindViewByIdCache();
   }

   /**
    * Holds the static accessor for TAG. Its only instance is the companion field.
    */
   public static final class Companion {
      private Companion() {
      }

      public final String getTag() {
         return SettingsFragment.TAG;
      }

      /**
       * The marker parameter is unused. It only lets the companion field call the private
       * constructor from outside this class.
       */
      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
