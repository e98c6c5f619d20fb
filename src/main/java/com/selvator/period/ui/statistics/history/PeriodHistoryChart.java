/*
 * Shows period history one year at a time: the view inflates a layout holding a year spinner and a
 * history canvas, and setPeriods fills both. setPeriods works out the year range from the periods'
 * start dates, lists those years newest first in the spinner, and hands the full period list to
 * the canvas. Choosing another year in the spinner logs an analytics event, tells the canvas which
 * year to draw, and redraws it. Child views are looked up once and kept in a map by
 * findCachedViewById.
 */
package com.selvator.period.ui.statistics.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import kotlin.collections.CollectionsKt;

import com.selvator.period.AppResources;
import com.selvator.period.R;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

public final class PeriodHistoryChart extends FrameLayout {

    /**
     * Map from view id to the child view found for it, created on first use by findCachedViewById.
     */
    private HashMap viewCache;
    private final Analytics analytics;
    /**
     * Years offered in the spinner, newest first; a spinner position is used directly as an index
     * into this list.
     */
    private List<Integer> years;
    /**
     * Spinner position last acted on; onItemSelected ignores a selection at this position.
     */
    private int selectedIndex;

    public PeriodHistoryChart(Context context, AttributeSet attributes) {
        super(context, attributes);
        analytics = Analytics.Companion.getInstance();
        years = CollectionsKt.mutableListOf(new Integer[]{2020});
        LayoutInflater.from(context).inflate(R.layout.period_history_view, this, true);
    }

    /**
     * Rebuilds the year list and spinner from periods and passes the same list to the canvas. It
     * must run after construction has inflated the layout, since it looks up views from it, and
     * each call replaces the adapter and the listener.
     */
    public void setPeriods(List<Menstruation> periods) {
        int currentYear = new LocalDate().getYear();
        // Earliest period by year of its start date
        Iterator<Menstruation> iterator = periods.iterator();
        Menstruation firstPeriod;
        // With no periods, firstPeriod stays null, which the range below treats as year 0.
        if (!iterator.hasNext()) {
            firstPeriod = null;
        } else {
            firstPeriod = iterator.next();
            int minYear = firstPeriod.getFromDate().getYear();
            while (iterator.hasNext()) {
                Menstruation period = iterator.next();
                int periodYear = period.getFromDate().getYear();
                // The strict comparison keeps the first period found among several that start in
                // the same earliest year.
                if (minYear > periodYear) {
                    firstPeriod = period;
                    minYear = periodYear;
                }
            }
        }
        LocalDate fromDate;
        // The range reaches back at most two years before the current year Y: an earliest start in
        // Y-5 gives max(Y-5, Y-2) = Y-2 and years Y, Y-1, Y-2, while an earliest start in Y gives
        // only Y.
        int firstYear = Math.max(firstPeriod != null && (fromDate = firstPeriod.getFromDate()) != null ? fromDate.getYear() : 0, currentYear - 2);
        years.clear();
        // A start year after Y makes firstYear larger than Y, which leaves years empty and
        // selectedIndex at -1.
        if (currentYear >= firstYear) {
            int year = currentYear;
            do {
                int i = year;
                years.add(i);
                year--;
                if (i == firstYear) {
                    break;
                }
            } while (year >= firstYear);
        }
        selectedIndex = years.size() - 1;
        AppCompatSpinner yearsSpinner = (AppCompatSpinner) findCachedViewById(AppResources.ViewIds.yearsSpinner);
        yearsSpinner.setAdapter(createYearAdapter(getContext()));
        ((AppCompatSpinner) findCachedViewById(AppResources.ViewIds.yearsSpinner)).setSelection(0);
        ((AppCompatSpinner) findCachedViewById(AppResources.ViewIds.yearsSpinner)).setOnItemSelectedListener(new PeriodHistoryChart.YearSelectedListener());
        ((PeriodHistoryCanvas) findCachedViewById(AppResources.ViewIds.historyView)).setPeriods(periods);
    }

    private final SpinnerAdapter createYearAdapter(Context context) {
        // toList gives the adapter its own copy of years, so later changes to years reach the
        // spinner only through a new adapter, as setPeriods builds.
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, CollectionsKt.toList(years));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private final void showYear(int year) {
        ((PeriodHistoryCanvas) findCachedViewById(AppResources.ViewIds.historyView)).setYear(year);
        ((PeriodHistoryCanvas) findCachedViewById(AppResources.ViewIds.historyView)).invalidate();
    }

    private final class YearSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // A repeat of the position already handled returns early, so no duplicate event is
            // logged and no redraw happens.
            if (position == selectedIndex) {
                return;
            }
            // The position maps straight into years because the adapter was built from that list
            // in the same order.
            final int year = years.get(position);
            analytics.logEvent("history_year", AnalyticsEvent.EDIT, "selected_year:" + year, 0L);
            showYear(year);
            selectedIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

    }

    /**
     * Looks up a child by id through the map. A missing view is stored as null, which reads back
     * as null, so later calls search the layout again.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View foundView = findViewById(id);
            viewCache.put(id, foundView);
            view = foundView;
        }
        return view;
    }

}
