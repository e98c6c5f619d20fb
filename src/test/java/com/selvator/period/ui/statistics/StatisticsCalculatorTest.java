/*
 * Checks StatisticsCalculator's averaging and formatting rules on in-memory periods counted from 1
 * January 2024, without touching the database or any views.
 */
package com.selvator.period.ui.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvator.period.db.model.Menstruation;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;
import org.joda.time.LocalDate;
import org.junit.Test;

public class StatisticsCalculatorTest {
    private final StatisticsCalculator calculator = StatisticsCalculator.INSTANCE;
    private final LocalDate start = new LocalDate(2024, 1, 1);

    /**
     * Both offsets are inclusive days from start, so days(0, 4) is a five-day period.
     */
    private Menstruation days(int from, int to) {
        return new Menstruation(start.plusDays(from), start.plusDays(to));
    }

    @Test
    public void averagesCountBothEndDaysSortByStartAndNeedEnoughPeriods() {
        // Period lengths of 5, 5 and 6 days average to 5.
        assertEquals(Integer.valueOf(5), calculator.averagePeriodLength(Arrays.asList(days(0, 4), days(28, 32), days(58, 63))));
        // Gaps of 28 and 30 days, whatever the input order.
        assertEquals(Integer.valueOf(29), calculator.averageCycleLength(Arrays.asList(days(58, 63), days(0, 4), days(28, 32))));
        assertNull(calculator.averagePeriodLength(Collections.<Menstruation>emptyList()));
        // A single period has no gap, so there is no cycle average, and a null average formats as
        // a dash.
        assertNull(calculator.averageCycleLength(Collections.singletonList(days(0, 4))));
        assertEquals("-", calculator.formatApproximate(null));
    }

    @Test
    public void monthlyAverageLeavesOutMonthsWithoutEntries() {
        TreeMap<LocalDate, Integer> months = new TreeMap<>();
        months.put(start, 0);
        // A month holding 0 counts as a month without entries. On its own it gives 0; with months
        // of 4 and 6 the average is (4 + 6) / 2 = 5, while the sum is still 10.
        assertEquals(0, calculator.averageStatistic(months));
        months.put(start.plusMonths(1), 4);
        months.put(start.plusMonths(2), 6);
        assertEquals(5, calculator.averageStatistic(months));
        assertEquals(10, calculator.sumStatistic(months));
    }
}
