/*
 * Shows a statistics screen whose charts depend on a category chosen in a spinner. onViewCreated
 * fills the spinner, draws the PERIOD charts, then attaches the selection listener and subscribes
 * to data-change events. Each redraw clears the chart container and adds either the charts or a
 * no-data view. The redraw depends on whether the database holds records in a fixed date window.
 * The statisticsType field holds the shown category. It is shared by the listener, the redraw and
 * the event handler so that only the visible category is refreshed. Views are looked up through a
 * lazy id cache that is emptied when the view is destroyed.
 */
package com.selvator.period.ui.statistics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.InfoDao;
import com.selvator.period.db.dao.MenstruationDao;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.model.info.InfoDetail;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.services.events.EventBus;
import com.selvator.period.services.events.EventListener;
import com.selvator.period.services.events.EventNames;
import com.selvator.period.ui.statistics.history.PeriodHistoryChart;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.joda.time.LocalDate;

public final class StatisticsFragment extends Fragment implements EventListener {
    private final Analytics analytics = Analytics.Companion.getInstance();
    private final MenstruationDao menstruationRepository = PeriodDatabase.Companion.getInstance().getMenstruationDao();
    private final InfoDao intimacyRepository = PeriodDatabase.Companion.getInstance().getInfoDao();
    /**
     * Category currently displayed; starts as PERIOD to match the initial spinner selection.
     */
    private StatisticsType statisticsType = StatisticsType.PERIOD;
    /**
     * Maps view ids to found views; created on first lookup and cleared in onDestroyView.
     */
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.statistics_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = this.getContext();
        // Without a context nothing is set up, including the event subscription.
        if (context != null) {
            String[] types = context.getResources().getStringArray(R.array.statisticsType);
            SpinnerAdapter adapter = this.createCategoryAdapter(context, types);
            AppCompatSpinner spinner = (AppCompatSpinner)this.findCachedView(AppResources.ViewIds.statisticCategory);
            spinner.setAdapter(adapter);
            ((AppCompatSpinner)this.findCachedView(AppResources.ViewIds.statisticCategory)).setSelection(StatisticsType.PERIOD.ordinal());
            this.showStatisticsType(StatisticsType.PERIOD);
            spinner = (AppCompatSpinner)this.findCachedView(AppResources.ViewIds.statisticCategory);
            // The listener is attached after the initial draw. Its ordinal check also ignores the
            // spinner's initial PERIOD callback, so the charts are not redrawn and no analytics
            // event is logged.
            spinner.setOnItemSelectedListener(new StatisticsFragment.CategorySelectionListener());
            // Subscribes to both update events; onEvent decides which one matters for the visible
            // category.
            EventBus.instance.subscribeAll(this, new String[]{EventNames.instance.getMenstruationUpdatedEvent(), EventNames.instance.getInfoUpdatedEvent()});
        }

    }

    private final void showStatisticsType(StatisticsType type) {
        Context context = this.getContext();
        if (context != null) {
            ((LinearLayout)this.findCachedView(AppResources.ViewIds.statisticsCharts)).removeAllViews();
            this.statisticsType = type;
            // There is no default branch, so any other type leaves the container empty.
            switch(type) {
                case PERIOD:
                    this.showPeriodCharts(context);
                    break;
                case SEX:
                    this.showIntimacyCharts(context);
            }

        }
    }

    private final void showPeriodCharts(Context context) {
        // Starts on January 1 two years back, e.g. January 1 of Y−2 when the current year is Y, so
        // up to three calendar years are shown.
        LocalDate startDate = (new LocalDate()).withDayOfYear(1).minusYears(2);
        // Extends one month past today so bleedings already entered ahead are included.
        LocalDate endDate = (new LocalDate()).plusMonths(1);
        List<Menstruation> periods = this.menstruationRepository.findBetween(startDate, endDate);
        if (periods.isEmpty()) {
            this.addNoDataView(StatisticsType.PERIOD);
        } else {
            PeriodBarChart barChart = new PeriodBarChart(context);
            barChart.showBleedings(periods);
            ((LinearLayout)this.findCachedView(AppResources.ViewIds.statisticsCharts)).addView(barChart);
            // Both charts receive the same period list, with the bar chart added above the history
            // chart.
            PeriodHistoryChart historyChart = new PeriodHistoryChart(context, null);
            historyChart.setPeriods(periods);
            ((LinearLayout)this.findCachedView(AppResources.ViewIds.statisticsCharts)).addView(historyChart);
        }

    }

    private final void showIntimacyCharts(Context context) {
        LocalDate startDate = (new LocalDate()).minusMonths(9);
        // The end is the day after the last day of the current month.
        LocalDate endDate = (new LocalDate()).dayOfMonth().withMaximumValue().plusDays(1);
        // Only the count of protected and unprotected entries is checked here; the line chart is
        // built without receiving this data.
        int sexEntryCount = this.intimacyRepository.countInfos(CollectionsKt.listOf(new InfoDetail[]{InfoDetail.PROTECTED_SEX, InfoDetail.UNPROTECTED_SEX}), startDate, endDate);
        if (sexEntryCount == 0) {
            this.addNoDataView(StatisticsType.SEX);
        } else {
            ((LinearLayout)this.findCachedView(AppResources.ViewIds.statisticsCharts)).addView(new IntimacyLineChart(context));
        }

    }

    private final void addNoDataView(StatisticsType type) {
        Context context = this.getContext();
        // Silently skipped if the fragment is no longer attached to a context.
        if (context != null) {
            NoDataView noDataView = new NoDataView(context);
            noDataView.showType(type);
            ((LinearLayout)this.findCachedView(AppResources.ViewIds.statisticsCharts)).addView(noDataView);
        }

    }

    @Override
    public void onEvent(String event) {
        // Redraws only when the changed data belongs to the category on screen; other updates are
        // ignored until the user switches.
        if (event.equals(EventNames.instance.getMenstruationUpdatedEvent()) && this.statisticsType == StatisticsType.PERIOD) {
            this.showStatisticsType(StatisticsType.PERIOD);
        }

        if (event.equals(EventNames.instance.getInfoUpdatedEvent()) && this.statisticsType == StatisticsType.SEX) {
            this.showStatisticsType(StatisticsType.SEX);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops update events from redrawing into a view hierarchy that no longer
        // exists.
        EventBus.instance.unsubscribe(this);
        // Cached views belong to the destroyed hierarchy, so they must not be reused by the next
        // view.
        this.clearViewCache();
    }

    private final SpinnerAdapter createCategoryAdapter(Context context, String[] types) {
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A missing entry triggers a fresh lookup; an id whose earlier lookup found nothing is
        // searched again each time.
        if (view == null) {
            View root = this.getView();
            // Before onCreateView returns or after the view is gone, returns null and caches
            // nothing.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    private final class CategorySelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            // Reselecting the shown category does nothing, which avoids a redraw and a duplicate
            // analytics event.
            if (pos != StatisticsFragment.this.statisticsType.ordinal()) {
                // Converts the spinner position to a category through its ordinal.
                StatisticsFragment.this.statisticsType = StatisticsType.values()[pos];
                StatisticsFragment.this.analytics.logEvent("statistics_category", AnalyticsEvent.EDIT, StatisticsFragment.this.statisticsType.name(), 0L);
                StatisticsFragment.this.showStatisticsType(StatisticsFragment.this.statisticsType);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
