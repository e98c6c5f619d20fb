/*
 * Shows the app's header bar. Its title is a one-line cycle status, built from the latest recorded
 * period and from the predictor's next-cycle start and fertile window. Its settings button runs a
 * callback that the host sets. The fragment subscribes to period and luteal update events when its
 * view is created, recomputes the title on each event, and leaves the bus in onDestroy. Views are
 * found through an id-to-view cache that is emptied when the view is destroyed.
 */
package com.selvator.period.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.MenstruationDao;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.services.DateRange;
import com.selvator.period.services.PeriodPredictor;
import com.selvator.period.services.RemoteConfig;
import com.selvator.period.services.events.EventBus;
import com.selvator.period.services.events.EventListener;
import com.selvator.period.services.events.EventNames;
import com.selvator.period.utils.AppUtils;

import java.util.HashMap;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public final class ActionBarFragment extends Fragment implements EventListener {
    /**
     * Read at click time, so it may be set or replaced after the view exists. When it is null, a
     * click does nothing.
     */
    private Function0<Unit> onSettingsClick;
    /**
     * Created with the fragment and reused for every status computation.
     */
    private MenstruationDao menstruationDao = PeriodDatabase.Companion.getInstance().getMenstruationDao();
    private PeriodPredictor predictor = new PeriodPredictor();
    /**
     * Created lazily by findCachedView.
     */
    private HashMap<Integer, View> viewCache;

    public final void setOnSettingsClick(Function0<Unit> onSettingsClick) {
        this.onSettingsClick = onSettingsClick;
    }

    public final Function0<Unit> getOnSettingsClick() {
        return this.onSettingsClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.action_bar_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((ImageView)this.findCachedView(AppResources.ViewIds.settingsButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Function0<Unit> onClick = ActionBarFragment.this.getOnSettingsClick();
                if(onClick != null) {
                    onClick.invoke();
                }

            }
        });
        // Subscribe before the first update so later period and luteal edits refresh the header. The bus
        // keeps this instance until the unsubscribe below runs.
        EventBus.instance.subscribeAll(this, EventNames.instance.getMenstruationUpdatedEvent(), EventNames.instance.getLutealUpdatedEvent());
        this.updateHeader();
        // Checked on each view creation, after the first title update.
        if(RemoteConfig.Companion.getInstance().isActionBarCentered()) {
            // center the title and hide the settings button
            TextView headerTitleView = (TextView)this.findCachedView(AppResources.ViewIds.headerTitleView);
            headerTitleView.setGravity(Gravity.CENTER);
            ImageView settingsButton = (ImageView)this.findCachedView(AppResources.ViewIds.settingsButton);
            settingsButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onEvent(String event) {
        // Every subscribed event triggers the same full recomputation, and the event name is not
        // inspected.
        this.updateHeader();
    }

    private final void updateHeader() {
        String statusText = this.computeStatusText();
        TextView headerTitleView = (TextView)this.findCachedView(AppResources.ViewIds.headerTitleView);
        headerTitleView.setText(statusText);
    }

    private final String computeStatusText() {
        // findLatest(1) yields at most one period. With none recorded, the title prompts the user
        // to tap their days.
        Menstruation lastBleeding = CollectionsKt.firstOrNull(this.menstruationDao.findLatest(1));
        if(lastBleeding == null) {
            return this.getString(R.string.status_tap_your_days);
        }

        LocalDate today = new LocalDate();
        // A null prediction skips every case below and leaves an empty title.
        LocalDate projectedPeriodFirstDay = this.predictor.getNextCycleStart(AppUtils.INSTANCE.laterDate(today, lastBleeding.getFromDate()));
        if(projectedPeriodFirstDay != null) {
            // The checks run in order and the first match wins. They cover, in turn: projected
            // start is today, overdue, inside the last period, then the fertile-window cases.
            if(projectedPeriodFirstDay.equals(today)) {
                return this.getString(R.string.status_first_day);
            }

            if(today.isAfter(projectedPeriodFirstDay)) {
                // Example: a projected start two days ago gives days = 2, and the plural delay
                // text for 2.
                int days = Days.daysBetween(projectedPeriodFirstDay, today).getDays();
                return this.getResources().getQuantityString(R.plurals.statusDelayNumberOfDays, days, days);
            }

            if(!today.isBefore(lastBleeding.getFromDate()) && !today.isAfter(lastBleeding.getToDate())) {
                // The count starts at one, with the start date itself as day 1. A period that
                // began three days ago gives day 4.
                int periodDay = Days.daysBetween(lastBleeding.getFromDate(), today).getDays() + 1;
                String periodDayFormat = this.getString(R.string.status_period_day);
                return String.format(periodDayFormat, String.valueOf(periodDay));
            }

            // Only reached when today is before the projected start and outside the last recorded
            // period.
            DateRange fertilePeriod = this.predictor.getCurrentFertileWindow();
            if(fertilePeriod != null) {
                if(today.isAfter(fertilePeriod.getEnd())) {
                    // Always positive here, because today is before the projected start.
                    int daysBeforeMenstruation = Days.daysBetween(today, projectedPeriodFirstDay).getDays();
                    return this.getResources().getQuantityString(R.plurals.statusNextPeriodNumberOfDays, daysBeforeMenstruation, daysBeforeMenstruation);
                }

                // The day before the window's end date shows the ovulation label instead of a day
                // count.
                if(today.equals(fertilePeriod.getEnd().minusDays(1))) {
                    return this.getString(R.string.calendar_legend_ovulation);
                }

                if(!today.isBefore(fertilePeriod.getStart())) {
                    // Example: a window that started yesterday gives fertility day 2.
                    int fertilityDay = Days.daysBetween(fertilePeriod.getStart(), today).getDays() + 1;
                    String fertilityDayFormat = this.getString(R.string.status_projected_fertility_day);
                    return String.format(fertilityDayFormat, String.valueOf(fertilityDay));
                }

                if(today.isAfter(lastBleeding.getToDate()) || today.isBefore(lastBleeding.getFromDate())) {
                    // Example: a window starting in five days gives 5 for the plural text.
                    int daysToFertility = Days.daysBetween(today, fertilePeriod.getStart()).getDays();
                    return this.getResources().getQuantityString(R.plurals.statusFertilityNumberOfDays, daysToFertility, daysToFertility);
                }
            }

            // Empty title when no case matches, such as when the fertile window is null.
            return "";
        }

        // Reached only when the predictor gives no next-cycle start.
        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from every event list on the bus.
        EventBus.instance.unsubscribe(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the old hierarchy, so the cache is emptied before a new view
        // can fill it.
        this.clearViewCache();
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns null while the fragment has no view. A failed findViewById is stored as null, which
     * counts as a miss, so the next call looks it up again.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View cachedView = this.viewCache.get(id);
        if(cachedView == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            }

            cachedView = rootView.findViewById(id);
            this.viewCache.put(id, cachedView);
        }

        return cachedView;
    }
}
