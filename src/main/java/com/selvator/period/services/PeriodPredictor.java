/*
 * Derives period projections, fertile windows and cycle-day numbers from stored menstruation
 * records and the cycle, menstruation and luteal lengths kept in user settings. Most projections
 * start at the newest stored record and step forward in whole cycle lengths, so they never extend
 * backwards from it. updateEstimates averages recent records and writes the lengths back into
 * settings, and every other method reads them from there. Predictions therefore reflect changed
 * records only after updateEstimates has run. getFertileWindows and getCurrentFertileWindow build
 * on predictNextMenstruation, and getDaysUntilNextPeriod does too.
 */
package com.selvator.period.services;

import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.MenstruationDao;
import com.selvator.period.db.model.Menstruation;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import kotlin.collections.CollectionsKt;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public final class PeriodPredictor {
    /**
     * Static holder so callers can read the fallback lengths as defaults.getCycleLength() and
     * defaults.getMenstruationLength().
     */
    public static final Defaults defaults = new Defaults();
    private final UserSettings storage = UserSettings.getInstance();
    private final MenstruationDao menstruationDao = PeriodDatabase.Companion.getInstance().getMenstruationDao();
    /**
     * Used by updateCycleLength when fewer than two records exist.
     */
    private static int defaultCycleLength = 28;
    /**
     * Used by updateMenstruationLength when there are no records at all.
     */
    private static int defaultMenstruationLength = 5;
    /**
     * In getFertileWindows a window runs from 5 days before ovulation through the day after it,
     * which is 7 days in all.
     */
    private static int fertilePeriodLength = 7;

    public static final class Defaults {
        public final int getCycleLength() {
            return getDefaultCycleLength();
        }

        public final int getMenstruationLength() {
            return getDefaultMenstruationLength();
        }

        private Defaults() {
        }
    }

    public static final int getDefaultCycleLength() {
        return defaultCycleLength;
    }

    public static final int getDefaultMenstruationLength() {
        return defaultMenstruationLength;
    }

    /**
     * Returns null when there are no records; otherwise the next period starts one cycle length
     * after the newest record's start.
     */
    public final Menstruation predictNextMenstruation() {
        //get last menstruation
        Menstruation latestKnownMenstruation = CollectionsKt.getOrNull(menstruationDao.findLatest(1), 0);
        if (latestKnownMenstruation != null) {
            //get the projected menstruation start day
            LocalDate projectedNextMenstruationFirstDay = latestKnownMenstruation.getFromDate().plusDays(storage.getCycleLength());

            // A record that runs up to or past the projected start yields no projection; for
            // example, with a cycle of 28, a record spanning days 0 to 30 gives a start on day 28,
            // which is not after 30.
            if (latestKnownMenstruation.getToDate().compareTo(projectedNextMenstruationFirstDay) >= 0) {
                return null;
            }
            // The end day is inclusive: a 5-day period starting on day 28 ends on day 32.
            return new Menstruation(projectedNextMenstruationFirstDay, projectedNextMenstruationFirstDay.plusDays(storage.getMenstruationLength() - 1));
        }
        return null;
    }

    public final Integer getDaysUntilNextPeriod(LocalDate currentDay) {
        Menstruation projectedPeriod = predictNextMenstruation();

        if (projectedPeriod == null) {
            return null;
        }

        // Negative once the projected start has passed, and 0 on the start day itself.
        Days days = Days.daysBetween(currentDay, projectedPeriod.getFromDate());
        return Integer.valueOf(days.getDays());
    }

    public final List<Menstruation> getMenstruationsBetween(LocalDate fromDate, LocalDate toDate) {
        ArrayList<Menstruation> menstruations = new ArrayList<>();
        // With no records there is nothing to project from.
        if (menstruationDao.count() == 0L) return menstruations;

        // Looked up from one period length before fromDate, so a projected period that starts on
        // fromDate or runs into it is listed too.
        LocalDate cycleStart = findCycleStartOnOrBefore(fromDate.minusDays(storage.getMenstruationLength()));

        // Step one cycle past the looked-up start, so the first entry is the first projected start
        // after the lookup day; stored records themselves never appear in the list.
        cycleStart = getFollowingCycleStart(cycleStart);

        while (true) {
            // Example with cycle 28, length 5, newest start day 0 and fromDate day 60: the lookup
            // day is 55, giving start 28, so the first entry is days 56 to 60, which still covers
            // fromDate.
            if (cycleStart.isAfter(toDate)) break;

            LocalDate periodEnd = getMenstruationEnd(cycleStart);

            menstruations.add(new Menstruation(cycleStart, periodEnd));

            cycleStart = getFollowingCycleStart(cycleStart);
        }

        return menstruations;
    }

    public final List<DateRange> getFertileWindows(LocalDate fromDate, LocalDate toDate) {
        // The ovulation day is taken as this many days before each period's start.
        int lutealLength = storage.getLutealLength();

        // The query is widened at both ends so periods whose windows can reach into the range are
        // included; the comparator sorts them newest first, so index i+1 is always the period
        // before index i.
        List<Menstruation> nearestKnownMenstruations = CollectionsKt.toMutableList(CollectionsKt.sortedWith(menstruationDao.findBetween(fromDate.minusDays(fertilePeriodLength), toDate.plusDays(lutealLength)), new ReverseStartDateComparator<Menstruation>()));

        Menstruation nextProjectedMenstruation = predictNextMenstruation();
        if (nextProjectedMenstruation != null) {
            // The projected period goes first, keeping the list newest first.
            nearestKnownMenstruations.add(0, nextProjectedMenstruation);
        }

        List<DateRange> ranges = new ArrayList<>();
        int i = 0;
        int size = nearestKnownMenstruations.size();
        while (i < size) {
            Menstruation currentPeriod = nearestKnownMenstruations.get(i);
            Menstruation previousMenstruation = CollectionsKt.getOrNull(nearestKnownMenstruations, i + 1);

            // A period with no earlier period, in the list or stored before it, has no preceding
            // cycle to hold a window, so it is skipped.
            if (previousMenstruation == null && menstruationDao.findLatestBefore(currentPeriod.getFromDate().minusDays(1)) == null) {
                ++i;
                continue;
            }

            // Example with luteal length 14 and a period starting on day 40: ovulation is day 26
            // and the window spans days 21 to 27 before clipping.
            LocalDate ovulationDay = currentPeriod.getFromDate().minusDays(lutealLength);
            // window starts (fertilePeriodLength - 2) days before ovulation and ends the day after it
            LocalDate fertileWindowFirstDay = ovulationDay.minusDays(fertilePeriodLength - 2);
            LocalDate fertileWindowLastDay = ovulationDay.plusDays(1);
            DateRange fertileWindow = new DateRange(fertileWindowFirstDay, fertileWindowLastDay);

            if (fertileWindow.getStart().compareTo(fromDate) < 0) {
                fertileWindow.setStart(fromDate);
            }

            // A window may not overlap the previous period, so its start moves to the day after
            // that period ends.
            if (previousMenstruation != null && fertileWindow.getStart().compareTo(previousMenstruation.getToDate()) <= 0) {
                fertileWindow.setStart(previousMenstruation.getToDate().plusDays(1));
            }

            // Windows whose clipped start has passed ovulation are dropped; in the example, a
            // previous period ending on day 26 moves the start to 27 and drops the window.
            if (fertileWindow.getStart().compareTo(ovulationDay) <= 0) {
                ranges.add(fertileWindow);
            }
            i++;
        }

        return ranges;
    }

    public final DateRange getCurrentFertileWindow() {
        Menstruation latestKnownMenstruation = CollectionsKt.getOrNull(menstruationDao.findLatest(1), 0);
        if (latestKnownMenstruation == null) return null;

        LocalDate latestCycleStart = latestKnownMenstruation.getFromDate();

        LocalDate nextCycleStart = latestKnownMenstruation.getFromDate().plusDays(storage.getCycleLength());

        // Ranges come out newest first, so index 0 is the window of the newest period that kept
        // one, usually the projected next period.
        return CollectionsKt.getOrNull(getFertileWindows(latestCycleStart, nextCycleStart), 0);
    }

    public final LocalDate getNextCycleStart(LocalDate cycleDay) {
        // The start of the latest record the DAO finds before cycleDay; null when there is none.
        LocalDate previousMenstruationStart = findMenstruationStart(cycleDay);

        if (previousMenstruationStart == null) return null;

        return previousMenstruationStart.plusDays(storage.getCycleLength());
    }

    public final Integer getCycleDay(LocalDate cycleDay) {
        // Sorted set, so calculateCycleDay can use floor and ceiling on the start dates of the
        // nearest records on either side.
        TreeSet<LocalDate> surroundingDates = new TreeSet<>();

        Menstruation menstruationBefore = menstruationDao.findLatestBefore(cycleDay);
        if (menstruationBefore != null) {
            surroundingDates.add(menstruationBefore.getFromDate());
        }

        Menstruation menstruationAfter = menstruationDao.findEarliestAfter(cycleDay);
        if (menstruationAfter != null) {
            surroundingDates.add(menstruationAfter.getFromDate());
        }

        return calculateCycleDay(cycleDay, surroundingDates);
    }

    public final Integer calculateCycleDay(LocalDate cycleDay, TreeSet<LocalDate> surroundingMenstruationsStartDates) {
        // The cycle containing cycleDay begins at the latest start on or before it; null when
        // every start lies after it.
        LocalDate firstDayOfCycle = surroundingMenstruationsStartDates.floor(cycleDay);
        if (firstDayOfCycle == null) return null;

        Days days = Days.daysBetween(firstDayOfCycle, cycleDay);
        // Day numbers are 1-based: a start on day 10 makes day 14 cycle day 5.
        int cycleDayNumber = days.getDays() + 1;

        // Today comes from the system clock, so the same input can give different results on
        // different days.
        LocalDate today = new LocalDate();

        // Cycle days of 100 or more always yield null.
        boolean isTooLong = cycleDayNumber >= 100;
        boolean nextCycleExist = surroundingMenstruationsStartDates.ceiling(cycleDay) != null;
        boolean longerThanMax = cycleDayNumber > storage.getCycleLength();
        boolean isInFuture = cycleDay.isAfter(today);

        // A future day beyond the stored cycle length with no later start known is treated as
        // unknown, so it gets null rather than an overlong count.
        if ((longerThanMax && isInFuture && !nextCycleExist) || isTooLong) return null;

        return cycleDayNumber;
    }

    private LocalDate getFollowingCycleStart(LocalDate menstruationFirstDay) {
        return menstruationFirstDay.plusDays(storage.getCycleLength());
    }

    private LocalDate getMenstruationEnd(LocalDate periodFirstDay) {
        // Inclusive end, matching predictNextMenstruation.
        return periodFirstDay.plusDays(storage.getMenstruationLength() - 1);
    }

    /**
     * @return Return the beginning of the cycle that contains the given fromDate o begins before it
     */
    private LocalDate findCycleStartOnOrBefore(LocalDate fromDate) {
        List<Menstruation> latestPeriod = menstruationDao.findLatest(1);
        if (latestPeriod.isEmpty()) {
            return null;
        }

        LocalDate latestPeriodFirstDay = latestPeriod.get(0).getFromDate();
        LocalDate iterator = latestPeriodFirstDay;

        // Walks forward from the newest start in cycle-length steps until it passes fromDate.
        while (!iterator.isAfter(fromDate)) {
            iterator = iterator.plusDays(storage.getCycleLength());
        }

        // Steps back once unless the loop never ran. The result is the last projected start on or
        // before fromDate, or the newest start itself when that lies after fromDate.
        if (!iterator.equals(latestPeriodFirstDay)) {
            iterator = iterator.minusDays(storage.getCycleLength());
        }

        return iterator;
    }

    private LocalDate findMenstruationStart(LocalDate day) {
        Menstruation menstruation = menstruationDao.findLatestBefore(day);
        if (menstruation == null) return null;

        return menstruation.getFromDate();
    }

    /**
     * Recomputes both averages and writes them into settings.
     */
    public final void updateEstimates() {
        // fetch one menstruation more than the calculation length,
        // so that the gap between the oldest two is also counted
        List<Menstruation> menstruations = menstruationDao.findLatest(storage.getAutomaticCalculationLength() + 1);

        updateMenstruationLength(menstruations);

        updateCycleLength(menstruations);
    }

    private void updateCycleLength(List<Menstruation> menstruations) {
        if (menstruations.size() > 1) {//we need at least 2 menstruations to count cycle length
            int count = 0;
            int sum = 0;
            // Walks the pairs from oldest to newest, treating the higher index as the earlier
            // period.
            for (int i = menstruations.size() - 1; i >= 1; i--) {
                Menstruation earlierPeriod = menstruations.get(i);
                Menstruation laterPeriod = menstruations.get(i - 1);
                Days days = Days.daysBetween(earlierPeriod.getFromDate(), laterPeriod.getFromDate());
                int gap = days.getDays();

                // Gaps outside 18 to 60 days are dropped only while ignoring irregular cycles is
                // on; && binds tighter than ||.
                if (gap <= 60 && gap >= 18 || !storage.isAutomaticIgnoreIrregular()) {
                    sum += gap;
                    count++;
                }
            }

            // If every gap was dropped, the stored cycle length stays unchanged. Gaps of 27, 29
            // and 90 with ignoring on give 56 / 2 = 28.
            if (count > 0) {
                // Math.round rounds half up, so an average of 27.5 becomes 28.
                storage.setCycleLength(Math.round(sum / (float) count));
            }
        } else {
            // Fewer than two records resets the cycle length to the default of 28.
            storage.setCycleLength(defaultCycleLength);
        }
    }

    private void updateMenstruationLength(List<Menstruation> menstruations) {
        if (!menstruations.isEmpty()) {
            int lengthSum = 0;
            int countedLengths = 0;

            for (Menstruation managedMenstruation : menstruations) {
                Days days = Days.daysBetween(managedMenstruation.getFromDate(), managedMenstruation.getToDate());
                // Both end days are counted, so a record on a single day has length 1.
                int length = days.getDays() + 1;

                // Only lengths from 1 to 16 count, whatever the irregular setting; an end before
                // the start gives a length of 0 or less and is skipped.
                if (length <= 16 && length >= 1) {
                    lengthSum += length;
                    countedLengths++;
                }
            }

            // If none counted, the stored menstruation length stays unchanged.
            if (countedLengths > 0) {
                storage.setMenstruationLength(Math.round(lengthSum / (float) countedLengths));
            }
        } else {
            // With no records, the menstruation length resets to the default of 5.
            storage.setMenstruationLength(defaultMenstruationLength);
        }
    }

    public final FertilityLevel getFertilityLevel(LocalDate date, CalendarDayType dayType) {
        Menstruation latestKnownMenstruation = CollectionsKt.getOrNull(menstruationDao.findLatest(1), 0);
        if (latestKnownMenstruation != null) {
            LocalDate menstruationStartDate = latestKnownMenstruation.getFromDate();
            // The range ends with the projected next period: with cycle 28 and length 5, a start
            // on day 0 covers days 0 to 32.
            LocalDate menstruationEndDate = latestKnownMenstruation.getFromDate().plusDays(storage.getCycleLength() + storage.getMenstruationLength() - 1);

            if (!date.isBefore(menstruationStartDate) && !date.isAfter(menstruationEndDate)) {
                // Inside that range, FERTILE days map to MEDIUM, OVULATION days to HIGH and every
                // other day to LOW.
                return dayType == CalendarDayType.FERTILE ? FertilityLevel.MEDIUM : dayType == CalendarDayType.OVULATION ? FertilityLevel.HIGH : FertilityLevel.LOW;
            } else {
                return FertilityLevel.NONE;
            }
        }
        return FertilityLevel.NONE;
    }
}
