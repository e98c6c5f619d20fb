/*
 * Presents a first-run settings screen where the user picks the last period date, the period
 * length and the cycle length through three dialogs. Each dialog's callback stores its value in a
 * field and shows it in the matching text field. The Done button runs `saveSettings`: it requires
 * the agreement checkbox, then replaces fields left at zero with the predictor defaults. It writes
 * the data to the menstruation table and to `UserSettings`, and only after the remote config fetch
 * completes does it notify the host activity. `onAttach` requires the activity to implement
 * `SettingsListener`. Views are looked up through a per-view cache that `onDestroyView` empties.
 */
package com.selvator.period.ui.settings.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.MenstruationDao;
import com.selvator.period.db.model.BaseModel;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.services.PeriodPredictor;
import com.selvator.period.services.RemoteConfig;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.ui.settings.legal.InitialSettingsTermsView;
import com.selvator.period.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public final class SettingsFragment extends Fragment {
  /**
   * Set in `onAttach` and cleared in `onDetach`, so it is non-null only while the fragment is
   * attached.
   */
  private SettingsListener listener;
  private UserSettings userSettings = UserSettings.getInstance();
  /**
   * Stays 0 until a length is picked. The save step treats 0 as unset and replaces it with the
   * default.
   */
  private int periodLength;
  /**
   * Null means no date was given, either because none was picked or because the "no info" box was
   * ticked.
   */
  private LocalDate lastPeriodDate;
  private Analytics analytics = Analytics.Companion.getInstance();
  private int cycleLength;
  private RemoteConfig remoteConfig = RemoteConfig.Companion.getInstance();
  private final MenstruationDao menstruationDao = PeriodDatabase.Companion.getInstance().getMenstruationDao();
  /**
   * Maps view ids to views found under the fragment's root view.
   */
  private HashMap viewCache;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.initial_settings_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    ((AppCompatButton) this.findCachedViewById(AppResources.ViewIds.doneButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clicked) {
        saveSettings();
      }
    });
    ((AppCompatEditText) this.findCachedViewById(AppResources.ViewIds.lmpValue)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clicked) {
        pickLastPeriodDate();
      }
    });
    ((AppCompatEditText) this.findCachedViewById(AppResources.ViewIds.periodLengthValue)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clicked) {
        pickPeriodLength();
      }
    });
    ((AppCompatEditText) this.findCachedViewById(AppResources.ViewIds.cycleLengthValue)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View clicked) {
        pickCycleLength();
      }
    });
  }

  private final void pickLastPeriodDate() {
    Context context = getContext();
    // `getContext` returns null when the fragment is not attached, and then no dialog is opened.
    if (context != null) {
      LastPeriodDialog dialog = new LastPeriodDialog(context);
      dialog.setOnValueChanged(date -> {
        showLmpDate(date);
        return Unit.INSTANCE;
      });
      dialog.show();
    }
  }

  private final void showLmpDate(LocalDate date) {
    String text;
    this.lastPeriodDate = date;
    AppCompatEditText lmpValue = (AppCompatEditText) this.findCachedViewById(AppResources.ViewIds.lmpValue);
    // A null date, as reported by the dialog's "no info" box, is shown as "-".
    if (this.lastPeriodDate != null) {
      text = AppUtils.INSTANCE.formatDate(this.lastPeriodDate);
    } else {
      text = "-";
    }

    lmpValue.setText(text);
    // `String.valueOf` turns a null date into the text "null" in the event.
    analytics.logEvent("period_picker", AnalyticsEvent.EDIT, String.valueOf(this.lastPeriodDate), 0L);
  }

  private final void pickPeriodLength() {
    Context context = this.getContext();
    if (context != null) {
      // The current length is passed in, so the dialog reopens at the previous choice. On the
      // first open it is 0.
      PeriodLengthDialog dialog = new PeriodLengthDialog(context, this.periodLength, true);
      dialog.setOnValueChanged(days -> {
        setSelectedPeriodLength(days);
        return Unit.INSTANCE;
      });
      dialog.show();
    }
  }

  private final void setSelectedPeriodLength(int days) {
    Context context = this.getContext();
    if (context != null) {
      // The value is stored only while a context exists. If the fragment has detached, the pick is
      // dropped.
      this.periodLength = days;
      AppCompatEditText periodLengthValue = (AppCompatEditText) this.findCachedViewById(AppResources.ViewIds.periodLengthValue);
      Resources resources = context.getResources();
      int count = this.periodLength;
      // The plural form is picked from the count and formatted with it. For example, 1 and 5 get
      // their own forms.
      periodLengthValue.setText(resources.getQuantityString(R.plurals.settingsDaysSelector, count, new Object[]{count}));
      analytics.logEvent("period_picker", AnalyticsEvent.EDIT, String.valueOf(this.periodLength), 0L);
    }
  }

  private final void pickCycleLength() {
    Context context = this.getContext();
    if (context != null) {
      // showInfo true: the cycle dialog shows its "no info" checkbox.
      CycleLengthDialog dialog = new CycleLengthDialog(context, this.cycleLength, true);
      dialog.setOnValueChanged(days -> {
        showSelectedCycleLength(days);
        return Unit.INSTANCE;
      });
      dialog.show();
    }
  }

  private final void showSelectedCycleLength(int days) {
    Context context = this.getContext();
    if (context != null) {
      // As with the period length, the value is kept only while a context is available.
      this.cycleLength = days;
      AppCompatEditText cycleLengthValue = (AppCompatEditText) this.findCachedViewById(AppResources.ViewIds.cycleLengthValue);
      Resources resources = context.getResources();
      int count = this.cycleLength;
      cycleLengthValue.setText(resources.getQuantityString(R.plurals.settingsDaysSelector, count, new Object[]{count}));
      analytics.logEvent("cycle_picker", AnalyticsEvent.EDIT, String.valueOf(this.cycleLength), 0L);
    }
  }

  private final void saveSettings() {
    CheckBox checkBox = (CheckBox) this.findCachedViewById(AppResources.ViewIds.agreementCheckBox);
    // Without agreement, an error is shown and nothing is saved.
    if (!checkBox.isChecked()) {
        ((InitialSettingsTermsView) this.findCachedViewById(AppResources.ViewIds.agreementView)).showError();
    } else {
        // The summary is built before the defaults are applied, so an unset length appears as 0,
        // for example "cycleLength:0".
        final String summary = "lastPeriod:" + lastPeriodDate + ", cycleLength:" + cycleLength + ",  periodLength:" + periodLength;
        LocalDate lastPeriod = this.lastPeriodDate;
        // A given date replaces every stored record with a single one that starts and ends on that
        // day. With no date, existing records are left as they are.
        if (lastPeriod != null) {
            LocalDate startDate = new LocalDate(lastPeriod);
            menstruationDao.deleteAll();
            menstruationDao.save(new Menstruation(startDate, startDate));
        }

        // Zero means no length was picked, so the predictor defaults are stored instead.
        if (this.cycleLength == 0) {
            this.cycleLength = PeriodPredictor.defaults.getCycleLength();
        }

        if (this.periodLength == 0) {
            this.periodLength = PeriodPredictor.defaults.getMenstruationLength();
        }

        this.userSettings.setCycleLength(this.cycleLength);
        this.userSettings.setMenstruationLength(this.periodLength);
        // Fetches the most recent record. If a date was just saved, this is that new record.
        List<Menstruation> latest = this.menstruationDao.findLatest(1);
        if (latest.size() == 1) {
            Menstruation period = latest.get(0);
            // The end date is inclusive. With a period length of 5, the period ends 4 days after
            // it starts, and with a length of 1 it ends on the same day.
            LocalDate toDate = period.getFromDate().plusDays(this.periodLength - 1);
            period.setToDate(toDate);
            menstruationDao.save(period);
        }

        userSettings.setTermsAcceptedVersion(38);
        // Marks setup as done and enables analytics collection together with the consent flags
        // stored above.
        userSettings.setSettingsConfigured(true);
        userSettings.setAnalyticsAccepted(true);
        userSettings.setTargetedAdsAccepted(true);
        analytics.setCollectionEnabled(true);
        // Completion waits for the remote config callback. The success event and
        // onSettingsCompleted both happen only when it runs.
        remoteConfig.fetchAndNotify(() -> {
            analytics.logEvent("initial_settings", AnalyticsEvent.SUCCESS, summary, 0L);
            // The listener is read when the callback runs, not when the fetch starts, so a detach
            // in between leaves it null.
            SettingsListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onSettingsCompleted();
            }
            return Unit.INSTANCE;
        });
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    FragmentActivity activity = this.getActivity();
    // `getActivity` is already set when `super.onAttach` returns. A host that does not implement
    // `SettingsListener` fails here with an IllegalStateException.
    if (!(activity instanceof SettingsListener)) {
      throw new IllegalStateException(activity + " must implement SettingsListener");
    }
    this.listener = (SettingsListener) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // A fetch that completes later finds no listener and does not reach a finished activity.
    this.listener = null;
  }

  /**
   * Clearing makes the next lookups search the current root view again.
   */
  public void clearViewCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  // Looks views up by id once and keeps them until the view is destroyed
  public View findCachedViewById(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    // The first call for an id searches the root view and stores the result, and later calls
    // return the stored view. A stored null reads as a miss, so that id is searched again next
    // time.
    View view = (View) this.viewCache.get(viewId);
    if (view == null) {
      View root = this.getView();
      // Before the view is created or after it is destroyed, null is returned and nothing is
      // cached.
      if (root == null) {
        return null;
      }

      view = root.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Without this, views from the destroyed hierarchy would be returned after the fragment
    // creates a new view.
    this.clearViewCache();
  }

  /**
   * Implemented by the host activity, which is called once settings are saved and the remote
   * config fetch has finished.
   */
  public interface SettingsListener {
    void onSettingsCompleted();
  }
}
