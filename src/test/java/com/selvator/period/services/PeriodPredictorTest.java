/*
 * Checks PeriodPredictor against periods saved through the shared database singleton, and against
 * the averages it writes into the UserSettings singleton. Each test saves periods with store,
 * builds a new predictor, then reads predictions, the fertile window and cycle days, or reads the
 * settings after updateEstimates. The first test relies on the two saved starts being 28 days
 * apart. The second relies on the automatic-calculation settings it changes before each
 * updateEstimates call.
 */
package com.selvator.period.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.MenstruationDao;
import com.selvator.period.db.model.Menstruation;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeriodPredictorTest {
    private final MenstruationDao periods = PeriodDatabase.getInstance().getMenstruationDao();
    private final UserSettings settings = UserSettings.getInstance();

    /**
     * Saves a period of the given number of days; the end date is inclusive, so 5 days from May 1
     * ends on May 5.
     */
    private void store(LocalDate start, int days) {
        periods.save(new Menstruation(start, start.plusDays(days - 1)));
    }

    @Test
    public void predictsNextPeriodFertileWindowAndOvulation() {
        LocalDate start = new LocalDate(2024, 5, 1);
        store(start.minusDays(28), 5);
        // The two starts lie 28 days apart and each period lasts five days, so the next period is
        // expected from start+28 to start+32.
        store(start, 5);
        PeriodPredictor predictor = new PeriodPredictor();

        Menstruation next = predictor.predictNextMenstruation();
        assertEquals(start.plusDays(28), next.getFromDate());
        assertEquals(start.plusDays(32), next.getToDate());
        // Asked on day 25 after the start, the projected start on day 28 is three days away.
        assertEquals(Integer.valueOf(3), predictor.getDaysUntilNextPeriod(start.plusDays(25)));

        // Ovulation is the luteal length (14) before the next start; the window runs five days
        // before it to one day after.
        List<DateRange> windows = predictor.getFertileWindows(start, start.plusDays(28));
        LocalDate ovulation = start.plusDays(28 - 14);
        assertEquals(ovulation.minusDays(5), windows.get(0).getStart());
        assertEquals(ovulation.plusDays(1), windows.get(0).getEnd());
        assertEquals(FertilityLevel.HIGH, predictor.getFertilityLevel(ovulation, CalendarDayType.OVULATION));
        // The day before a stored start gets no fertility even when it is passed as a FERTILE day.
        assertEquals(FertilityLevel.NONE, predictor.getFertilityLevel(start.minusDays(1), CalendarDayType.FERTILE));
        // Cycle days count from 1 on the start date, so start+2 is day 3.
        assertEquals(Integer.valueOf(3), predictor.getCycleDay(start.plusDays(2)));

        // A month view that opens on the projected start, or inside that period, still shows it.
        assertEquals(start.plusDays(28), predictor.getMenstruationsBetween(start.plusDays(28), start.plusDays(40)).get(0).getFromDate());
        // Here the range opens on start+30, two days into the projected period, and that period is
        // still returned with its own start.
        assertEquals(start.plusDays(28), predictor.getMenstruationsBetween(start.plusDays(30), start.plusDays(40)).get(0).getFromDate());
    }

    @Test
    public void averagesFollowUseAverageAndIgnoreIrregular() {
        LocalDate start = new LocalDate(2024, 1, 1);
        // Periods start on days 0, 90, 117 and 146 and last 4, 6, 5 and 5 days.
        store(start, 4);
        store(start.plusDays(90), 6);
        store(start.plusDays(117), 5);
        store(start.plusDays(146), 5);
        settings.setAutomaticCalculationLength(3);

        settings.setAutomaticIgnoreIrregular(true);
        new PeriodPredictor().updateEstimates();
        // Gaps 90, 27 and 29: the 90-day gap is irregular and left out.
        assertEquals(28, settings.getCycleLength());
        // 5 comes out both from all four lengths (20 / 4) and from the latest three, 6, 5 and 5
        // (5.33).
        assertEquals(5, settings.getMenstruationLength());

        settings.setAutomaticIgnoreIrregular(false);
        new PeriodPredictor().updateEstimates();
        // With the 90-day gap kept, (90 + 27 + 29) / 3 = 48.67 is expected as 49, so the mean is
        // rounded rather than cut off.
        assertEquals(49, settings.getCycleLength());

        settings.setAutomaticCalculationLength(1);
        new PeriodPredictor().updateEstimates();
        // Only the latest gap, 29 days, is averaged.
        assertEquals(29, settings.getCycleLength());
    }

    @Test
    public void nothingStoredGivesNoPredictionAndDefaults() {
        PeriodPredictor predictor = new PeriodPredictor();
        assertNull(predictor.predictNextMenstruation());
        assertNull(predictor.getCycleDay(new LocalDate()));
        predictor.updateEstimates();
        // With nothing stored, updateEstimates writes the predictor's default lengths into the
        // settings.
        assertEquals(PeriodPredictor.getDefaultCycleLength(), settings.getCycleLength());
        assertEquals(PeriodPredictor.getDefaultMenstruationLength(), settings.getMenstruationLength());
    }
}
