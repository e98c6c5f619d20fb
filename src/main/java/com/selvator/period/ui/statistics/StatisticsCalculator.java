/*
 * Derives summary figures for the statistics screen from bleeding records and date-keyed value
 * maps, and picks the chart drawable and no-data text for each StatisticsType. It is stateless and
 * reached through the single INSTANCE. Period length counts both end days. Cycle length averages
 * the gaps between sorted start dates. Averages are rounded to the nearest whole day or count.
 */
package com.selvator.period.ui.statistics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.selvator.period.R;
import com.selvator.period.db.model.Menstruation;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import kotlin.collections.CollectionsKt;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public final class StatisticsCalculator {
    public static final StatisticsCalculator INSTANCE = new StatisticsCalculator();

    private StatisticsCalculator() {
    }

    /**
     * Returns null for an empty list; otherwise the mean inclusive length, e.g. lengths 5, 4 and 5
     * give 14 / 3 ≈ 4.67, rounded to 5.
     */
    public final Integer averagePeriodLength(List<Menstruation> periods) {
        if (periods.isEmpty()) {
            return null;
        } else {
            int totalDays = 0;
            for (Menstruation period : periods) {
                Days days = Days.daysBetween(period.getFromDate(), period.getToDate());
                // The +1 counts both end days, so a period starting and ending on the same day is
                // 1 day long.
                totalDays += days.getDays() + 1;
            }

            return Math.round((float)totalDays / periods.size());
        }
    }

    public final Integer averageCycleLength(List<Menstruation> inputBleedings) {
        // Sorts a copy so the caller's list order is irrelevant; gaps below assume ascending start
        // dates.
        List<Menstruation> bleedings = CollectionsKt.sortedWith(inputBleedings, new FromDateComparator());
        // One bleeding has no following start date, so no cycle can be measured.
        if (bleedings.size() <= 1) {
            return null;
        } else {
            int totalDays = 0;
            int index = 0;

            // Sums the gaps between the start dates of consecutive bleedings
            while (index < bleedings.size() - 1) {
                Menstruation bleeding = bleedings.get(index);
                ++index;
                Menstruation nextBleeding = bleedings.get(index);
                Days days = Days.daysBetween(bleeding.getFromDate(), nextBleeding.getFromDate());
                totalDays += days.getDays();
            }

            // Example: starts 28 and then 29 days apart give 57 / 2 = 28.5, which Math.round
            // rounds up to 29.
            return Math.round((float)totalDays / (bleedings.size() - 1));
        }
    }

    /**
     * Zero entries are left out of both sum and count, so {3, 0, 5} averages 8 / 2 = 4; an empty
     * or all-zero map returns 0.
     */
    public final int averageStatistic(SortedMap<LocalDate, Integer> statistics) {
        int sum = 0;
        int count = 0;

        for (Map.Entry<LocalDate, Integer> entry : statistics.entrySet()) {
            Integer value = entry.getValue();
            if (value != null && value == 0) {
                continue;
            }

            sum += value;
            ++count;
        }

        if (count != 0) {
            // Skipped when count is 0 to avoid dividing by zero; sum is then still 0.
            sum = Math.round((float)sum / count);
        }

        return sum;
    }

    /**
     * Unlike averageStatistic, zero entries need no special case here because they add nothing.
     */
    public final int sumStatistic(SortedMap<LocalDate, Integer> statistics) {
        int sum = 0;

        for (Integer value : statistics.values()) {
            sum += value;
        }

        return sum;
    }

    /**
     * A null number, such as an average with too few records, is shown as a dash instead.
     */
    public final String formatApproximate(Number number) {
        String text;
        if (number == null) {
            text = "-";
        } else {
            text = "≈ " + number.toString();
        }

        return text;
    }

    /**
     * PERIOD charts use the orange drawable and SEX charts the green one; a failed resource lookup
     * becomes an exception instead of a null return.
     */
    public final Drawable getChartDrawable(Context context, StatisticsType type) {
        Drawable drawable;
        switch (type) {
            case PERIOD:
                drawable = ContextCompat.getDrawable(context, R.drawable.chart_orange);
                break;
            case SEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.chart_green);
                break;
            default:
                throw new IllegalStateException();
        }

        if (drawable == null) {
            throw new IllegalStateException("No drawable for " + type);
        }
        return drawable;
    }

    /**
     * Chooses the empty-chart message for each category, mirroring the drawable choice above.
     */
    public final String getNoDataMessage(Context context, StatisticsType type) {
        String message;
        switch (type) {
            case SEX:
                message = context.getString(R.string.chart_no_data_intimacy);
                break;
            case PERIOD:
                message = context.getString(R.string.chart_no_data_period);
                break;
            default:
                throw new IllegalStateException();
        }

        return message;
    }
}
