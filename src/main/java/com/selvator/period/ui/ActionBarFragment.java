package com.selvator.period.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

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

import java.util.Arrays;
import java.util.HashMap;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.ReadablePartial;

/**
 * Header bar showing a status line computed from the latest period and the predictor. It is
 * refreshed whenever periods are updated.
 */
public final class ActionBarFragment extends Fragment implements EventListener {
    private Function0<Unit> onSettingsClick;
    private MenstruationDao menstruationDao = PeriodDatabase.Companion.getInstance().getMenstruationDao();
    private PeriodPredictor predictor = new PeriodPredictor();
    /**
     * Maps view id to view. It is created lazily in findCachedView and emptied by clearViewCache.
     */
    private HashMap viewCache;

    public final void setOnSettingsClick(Function0<Unit> onSettingsClick) {
        this.onSettingsClick = onSettingsClick;
    }

    public final Function0<Unit> getOnSettingsClick() {
        return this.onSettingsClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.action_bar_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        ((ImageView)this.findCachedView(AppResources.ViewIds.settingsButton)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The callback is optional: with none set, clicks do nothing, and any result is
                // ignored.
                Function0<Unit> onClick = ActionBarFragment.this.getOnSettingsClick();
                if(onClick != null) {
                    Unit result = onClick.invoke();
                }

            }
        }));
        // Subscribe before the first update so later period and luteal edits refresh the header. The bus
        // keeps this instance until the unsubscribe below runs.
        EventBus.instance.subscribeAll((EventListener)this, EventNames.instance.getMenstruationUpdatedEvent(), EventNames.instance.getLutealUpdatedEvent());
        this.updateHeader();
        if(RemoteConfig.Companion.getInstance().isActionBarCentered()) {
            // center the title and hide the settings button
            TextView headerTitleView = (TextView)this.findCachedView(AppResources.ViewIds.headerTitleView);
            Intrinsics.checkExpressionValueIsNotNull(headerTitleView, "headerTitleView");
            headerTitleView.setGravity(17);
            ImageView settingsButton = (ImageView)this.findCachedView(AppResources.ViewIds.settingsButton);
            Intrinsics.checkExpressionValueIsNotNull(settingsButton, "settingsButton");
            settingsButton.setVisibility(8);
        }

    }

    @Override
    public void onEvent(String event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.updateHeader();
    }

    private final void updateHeader() {
        String statusText = this.computeStatusText();
        TextView headerTitleView = (TextView)this.findCachedView(AppResources.ViewIds.headerTitleView);
        Intrinsics.checkExpressionValueIsNotNull(headerTitleView, "headerTitleView");
        headerTitleView.setText((CharSequence)statusText);
    }

    /**
     * Checks run in priority order and the first match wins: no data, first day, delay, current
     * period day, after the fertile window, ovulation, fertile day, then days to fertility.
     * Anything else gives an empty string.
     */
    private final String computeStatusText() {
        // Only the most recent period is needed. With none recorded, the user is asked to tap
        // their days.
        Menstruation lastBleeding = CollectionsKt.firstOrNull(this.menstruationDao.findLatest(1));
        if(lastBleeding == null) {
            String tapYourDays = this.getString(R.string.status_tap_your_days);
            Intrinsics.checkExpressionValueIsNotNull(tapYourDays, "getString(R.string.status_tap_your_days)");
            return tapYourDays;
        }

        LocalDate today = new LocalDate();
        LocalDate projectedPeriodFirstDay = this.predictor.getNextCycleStart(AppUtils.INSTANCE.laterDate(today, lastBleeding.getFromDate()));
        if(projectedPeriodFirstDay != null) {
            if(Intrinsics.areEqual(projectedPeriodFirstDay, today)) {
                String firstDay = this.getString(R.string.status_first_day);
                Intrinsics.checkExpressionValueIsNotNull(firstDay, "getString(R.string.status_first_day)");
                return firstDay;
            }

            // This is reached only when the projected start is not today. A past start counts as a
            // delay; for example, a start projected three days ago gives days = 3.
            if(today.isAfter((ReadablePartial)projectedPeriodFirstDay)) {
                Days delay = Days.daysBetween((ReadablePartial)projectedPeriodFirstDay, (ReadablePartial)today);
                Intrinsics.checkExpressionValueIsNotNull(delay, "Days.daysBetween(projectedPeriodFirstDay, today)");
                int days = delay.getDays();
                String delayText = this.getResources().getQuantityString(R.plurals.statusDelayNumberOfDays, days, new Object[]{days});
                Intrinsics.checkExpressionValueIsNotNull(delayText, "resources.getQuantityStr\u2026NumberOfDays, days, days)");
                return delayText;
            }

            // Inclusive range check on the last recorded period, where the start day is day 1. For
            // example, the day after the start shows day 2.
            if(!today.isBefore((ReadablePartial)lastBleeding.getFromDate()) && !today.isAfter((ReadablePartial)lastBleeding.getToDate())) {
                Days sincePeriodStart = Days.daysBetween((ReadablePartial)lastBleeding.getFromDate(), (ReadablePartial)today);
                Intrinsics.checkExpressionValueIsNotNull(sincePeriodStart, "Days.daysBetween(lastBleeding.fromDate, today)");
                int periodDay = sincePeriodStart.getDays() + 1;
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                String periodDayFormat = this.getString(R.string.status_period_day);
                Intrinsics.checkExpressionValueIsNotNull(periodDayFormat, "getString(R.string.status_period_day)");
                Object[] args = new Object[]{"" + periodDay};
                String periodDayText = String.format(periodDayFormat, Arrays.copyOf(args, args.length));
                Intrinsics.checkExpressionValueIsNotNull(periodDayText, "java.lang.String.format(format, *args)");
                return periodDayText;
            }

            DateRange fertilePeriod = this.predictor.getCurrentFertileWindow();
            if(fertilePeriod != null) {
                // The projected start is after today here, because earlier branches return for
                // today or a past start. So the count is at least 1.
                if(today.isAfter((ReadablePartial)fertilePeriod.getEnd())) {
                    Days untilPeriod = Days.daysBetween((ReadablePartial)today, (ReadablePartial)projectedPeriodFirstDay);
                    Intrinsics.checkExpressionValueIsNotNull(untilPeriod, "Days.daysBetween(today, projectedPeriodFirstDay)");
                    int daysBeforeMenstruation = untilPeriod.getDays();
                    String nextPeriodText = this.getResources().getQuantityString(R.plurals.statusNextPeriodNumberOfDays, daysBeforeMenstruation, new Object[]{daysBeforeMenstruation});
                    Intrinsics.checkExpressionValueIsNotNull(nextPeriodText, "resources.getQuantityStr\u2026, daysBeforeMenstruation)");
                    return nextPeriodText;
                }

                // This must precede the fertile-day branch, which would otherwise show this day as
                // a number. Ovulation is the day before the window's end date.
                if(Intrinsics.areEqual(today, fertilePeriod.getEnd().minusDays(1))) {
                    String ovulation = this.getString(R.string.calendar_legend_ovulation);
                    Intrinsics.checkExpressionValueIsNotNull(ovulation, "getString(R.string.calendar_legend_ovulation)");
                    return ovulation;
                }

                // Here today lies between window start and end inclusive, with the start shown as
                // day 1. For example, two days after the start gives day 3.
                if(!today.isBefore((ReadablePartial)fertilePeriod.getStart())) {
                    Days sinceFertilityStart = Days.daysBetween((ReadablePartial)fertilePeriod.getStart(), (ReadablePartial)today);
                    Intrinsics.checkExpressionValueIsNotNull(sinceFertilityStart, "Days.daysBetween(fertilePeriod.fromDate, today)");
                    int fertilityDay = sinceFertilityStart.getDays() + 1;
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    String fertilityDayFormat = this.getString(R.string.status_projected_fertility_day);
                    Intrinsics.checkExpressionValueIsNotNull(fertilityDayFormat, "getString(R.string.status_projected_fertility_day)");
                    Object[] args = new Object[]{"" + fertilityDay};
                    String fertilityDayText = String.format(fertilityDayFormat, Arrays.copyOf(args, args.length));
                    Intrinsics.checkExpressionValueIsNotNull(fertilityDayText, "java.lang.String.format(format, *args)");
                    return fertilityDayText;
                }

                // Here today is before the fertile window, so the count is days until its start.
                // For example, two days before the start gives 2.
                if(today.isAfter((ReadablePartial)lastBleeding.getToDate()) || today.isBefore((ReadablePartial)lastBleeding.getFromDate())) {
                    Days untilFertility = Days.daysBetween((ReadablePartial)today, (ReadablePartial)fertilePeriod.getStart());
                    Intrinsics.checkExpressionValueIsNotNull(untilFertility, "Days.daysBetween(today, fertilePeriod.fromDate)");
                    int dayToFertility = untilFertility.getDays();
                    String fertilityText = this.getResources().getQuantityString(R.plurals.statusFertilityNumberOfDays, dayToFertility, new Object[]{dayToFertility});
                    Intrinsics.checkExpressionValueIsNotNull(fertilityText, "resources.getQuantityStr\u2026ertility, dayToFertility)");
                    return fertilityText;
                }
            }

            // Having no fertile window, or matching no branch, leaves the header text empty.
            return "";
        }

        // The header is also empty when the predictor gives no next start.
        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus holds listeners in a static map. Removing this instance stops onEvent calls to
        // it and drops the bus's reference.
        EventBus.instance.unsubscribe((EventListener)this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the current view tree. Clearing forces fresh lookups against the
        // next one.
        this.clearViewCache();
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns null while there is no root view. A null lookup result is stored, but get then
     * returns null, so that id is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View)this.viewCache.get(Integer.valueOf(id));
        if(cachedView == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            }

            cachedView = rootView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), cachedView);
        }

        return cachedView;
    }
}
