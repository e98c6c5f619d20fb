/*
 * Builds a per-day map of calendar markings for a three-month window around a given date. refresh
 * clears the map and fills it in a fixed order: predicted periods, recorded periods, fertile
 * windows with their ovulation day, then days with info records and days with notes. Each step
 * creates a DateModel the first time it touches a day, through getOrCreateDateModel. applySegments
 * turns each date range into START, MIDDLE, END or BOTH markers through one of the setter
 * singletons. getCycleDayType then reduces a day's model to a single type by priority. After
 * setDateRange, refresh must be called for the map to match the new window.
 */
package com.selvator.period.ui.calendar;

import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.dao.InfoDao;
import com.selvator.period.db.dao.MenstruationDao;
import com.selvator.period.db.dao.NoteDao;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.model.Note;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.services.CalendarDayType;
import com.selvator.period.services.DateRange;
import com.selvator.period.services.PeriodPredictor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.joda.time.LocalDate;

public final class CalendarState {

    private final PeriodPredictor predictor = new PeriodPredictor();
    private final MenstruationDao periodDao = PeriodDatabase.Companion.getInstance().getMenstruationDao();
    private final InfoDao infoDao = PeriodDatabase.Companion.getInstance().getInfoDao();
    private final NoteDao noteDao = PeriodDatabase.Companion.getInstance().getNoteDao();
    /**
     * Keyed by day, and only days touched during refresh have an entry, so a missing key means
     * nothing is marked on that day.
     */
    private final HashMap<LocalDate, DateModel> dateModels = new HashMap<>();
    /**
     * Bounds of the window passed to every query in refresh; they are public and only change
     * through setDateRange or direct assignment.
     */
    public LocalDate minDate;
    public LocalDate maxDate;

    public CalendarState() {
        setDateRange(new LocalDate());
    }

    public final HashMap<LocalDate, CalendarState.DateModel> getDateModels() {
        return this.dateModels;
    }

    /**
     * For any day in month M, minDate becomes the first day of month M-1 and maxDate the first day
     * of month M+2. The existing date models are not recomputed, so refresh has to follow.
     */
    public final void setDateRange(LocalDate date) {
        LocalDate monthStart = date.dayOfMonth().withMinimumValue();
        minDate = monthStart.minusMonths(1);
        maxDate = monthStart.plusMonths(2);
    }

    public final void refresh() {
        // Clearing first means every model is rebuilt from scratch, so info and note flags from
        // the previous window cannot survive.
        dateModels.clear();
        markCycleSegments();
        markInfoDays();
        markNoteDays();
    }

    private final void markCycleSegments() {
        // Reset
        for (DateModel dateModel : dateModels.values()) {
            dateModel.setPeriodSegment(Segment.SEGMENT_NONE);
            dateModel.setProjectedSegment(Segment.SEGMENT_NONE);
            dateModel.setFertileSegment(Segment.SEGMENT_NONE);
            dateModel.setOvulationSegment(Segment.SEGMENT_NONE);
        }

        // Projected and recorded periods are written to separate fields, so a day can carry both;
        // getCycleDayType later prefers the recorded one.
        applySegments(predictor.getMenstruationsBetween(minDate, maxDate), SetProjectedSegment.INSTANCE);
        applySegments(periodDao.findBetween(minDate, maxDate), SetPeriodSegment.INSTANCE);
        List<DateRange> fertileWindows = predictor.getFertileWindows(minDate, maxDate);
        // Fertile windows are wrapped as Menstruation objects only so that applySegments, which
        // takes Menstruation ranges, can mark them.
        List<Menstruation> fertileSegments = new ArrayList<>(fertileWindows.size());
        for (DateRange range : fertileWindows) {
            fertileSegments.add(new Menstruation(range.getStart(), range.getEnd()));
        }
        applySegments(fertileSegments, SetFertileSegment.INSTANCE);

        // Ovulation is placed on the day before each window's end and skipped where a recorded
        // period segment exists; this works only because recorded periods were applied above. The
        // model is still created even when the day is skipped.
        for (DateRange dateRange : fertileWindows) {
            LocalDate date = getOvulationDate(dateRange);
            if (getOrCreateDateModel(date).getPeriodSegment() == Segment.SEGMENT_NONE) {
                getOrCreateDateModel(date).setOvulationSegment(Segment.SEGMENT_BOTH);
            }
        }
    }

    /**
     * A one-day range marks that day BOTH; otherwise the first day gets START, the last END, and
     * the days strictly between get MIDDLE. For example, a range from day 3 to day 6 gives 3
     * START, 4 and 5 MIDDLE, 6 END; a range from 3 to 4 gets only START and END, because the loop
     * starts at 4, which is already after 3.
     */
    private final void applySegments(List<Menstruation> segments, Function2<? super DateModel, ? super Segment, Unit> setter) {
        for (Menstruation range : segments) {

            if (Objects.equals(range.getFromDate(), range.getToDate())) {
                // One day segment
                setter.invoke(getOrCreateDateModel(range.getFromDate()), Segment.SEGMENT_BOTH);

            } else {
                setter.invoke(getOrCreateDateModel(range.getFromDate()), Segment.SEGMENT_START);
                setter.invoke(getOrCreateDateModel(range.getToDate()), Segment.SEGMENT_END);

                // For longer segments apply to days in between
                LocalDate date;
                // Runs from the day after the start to the day before the end, both inclusive.
                for (date = range.getFromDate().plusDays(1); !date.isAfter(range.getToDate().minusDays(1)); date = date.plusDays(1)) {
                    setter.invoke(getOrCreateDateModel(date), Segment.SEGMENT_MIDDLE);
                }
            }
        }
    }

    private final void markInfoDays() {
        // Only FLOW, MOOD, SYMPTOMS and SEX records inside the window mark a day; records of other
        // InfoType values do not.
        List<Info> infos = infoDao.findInfos(Arrays.asList(InfoType.FLOW, InfoType.MOOD, InfoType.SYMPTOMS, InfoType.SEX), null, minDate, maxDate, true, null);
        for (Info info : infos) {
            getOrCreateDateModel(info.getDate()).setInfoMarked(true);
        }
    }

    /**
     * Any note dated inside the window sets noteMarked on its day.
     */
    private final void markNoteDays() {
        List<Note> notes = noteDao.findBetween(minDate, maxDate);
        for (Note note : notes) {
            getOrCreateDateModel(note.getDate()).setNoteMarked(true);
        }
    }

    /**
     * Priority is recorded period, then projected period, then ovulation, then fertile. For
     * example, a day with a projected START and a fertile MIDDLE returns PROJECTED_PERIOD. A day
     * with only info or note flags returns NONE.
     */
    public final CalendarDayType getCycleDayType(LocalDate date) {
        DateModel dateModel = dateModels.get(date);
        if (dateModel == null) {
            return CalendarDayType.NONE;
        } else {
            if (dateModel.getPeriodSegment() != Segment.SEGMENT_NONE) {
                return CalendarDayType.PERIOD;
            } else if (dateModel.getProjectedSegment() != Segment.SEGMENT_NONE) {
                return CalendarDayType.PROJECTED_PERIOD;
            } else if (dateModel.getOvulationSegment() != Segment.SEGMENT_NONE) {
                return CalendarDayType.OVULATION;
            } else if (dateModel.getFertileSegment() != Segment.SEGMENT_NONE) {
                return CalendarDayType.FERTILE;
            } else {
                return CalendarDayType.NONE;
            }
        }
    }

    /**
     * Inserts a fresh model on first access, with all segments NONE and both flags false, so later
     * writes always have a target.
     */
    private final DateModel getOrCreateDateModel(LocalDate date) {
        if (dateModels.get(date) == null) {
            dateModels.put(date, new DateModel());
        }
        return dateModels.get(date);
    }

    /**
     * Treats the second-to-last day of a fertile window as the ovulation day. For example, a
     * window ending on day 14 gives day 13.
     */
    private final LocalDate getOvulationDate(DateRange fertilePeriod) {
        return fertilePeriod.getEnd().minusDays(1);
    }

    /**
     * Holds four independent segment layers and two flags for one day; every layer starts at
     * SEGMENT_NONE so unmarked layers read as absent.
     */
    public static final class DateModel {
        private Segment periodSegment;
        private Segment projectedSegment;
        private Segment fertileSegment;
        private Segment ovulationSegment;
        private boolean infoMarked;
        private boolean noteMarked;

        public DateModel() {
            this.periodSegment = Segment.SEGMENT_NONE;
            this.projectedSegment = Segment.SEGMENT_NONE;
            this.fertileSegment = Segment.SEGMENT_NONE;
            this.ovulationSegment = Segment.SEGMENT_NONE;
        }

        public final Segment getPeriodSegment() {
            return this.periodSegment;
        }

        public final void setPeriodSegment(Segment segment) {
            this.periodSegment = segment;
        }

        public final Segment getProjectedSegment() {
            return this.projectedSegment;
        }

        public final void setProjectedSegment(Segment segment) {
            this.projectedSegment = segment;
        }

        public final Segment getFertileSegment() {
            return this.fertileSegment;
        }

        public final void setFertileSegment(Segment segment) {
            this.fertileSegment = segment;
        }

        public final Segment getOvulationSegment() {
            return this.ovulationSegment;
        }

        public final void setOvulationSegment(Segment segment) {
            this.ovulationSegment = segment;
        }

        public final void setInfoMarked(boolean marked) {
            this.infoMarked = marked;
        }

        public final boolean isInfoMarked() {
            return this.infoMarked;
        }

        public final void setNoteMarked(boolean marked) {
            this.noteMarked = marked;
        }

        public final boolean isNoteMarked() {
            return this.noteMarked;
        }
    }

    /**
     * Gives a day's position within a range: START is the first day, END the last, MIDDLE a day
     * between, BOTH a one-day range, and NONE means the day is in no range.
     */
    public static enum Segment {
        SEGMENT_START,
        SEGMENT_END,
        SEGMENT_BOTH,
        SEGMENT_MIDDLE,
        SEGMENT_NONE
    }

    /**
     * Adapts one DateModel setter to a Kotlin Function2 so applySegments can write to a chosen
     * field; invoke returns Unit.INSTANCE because Function2 requires a return value.
     */
    static final class SetProjectedSegment implements Function2<DateModel, Segment, Unit> {
        public static final SetProjectedSegment INSTANCE = new SetProjectedSegment();

        SetProjectedSegment() {
        }

        @Override
        public Unit invoke(DateModel dateModel, Segment segment) {
            applyTo(dateModel, segment);
            return Unit.INSTANCE;
        }

        public final void applyTo(DateModel dateModel, Segment segment) {
            dateModel.setProjectedSegment(segment);
        }
    }

    static final class SetPeriodSegment implements Function2<DateModel, Segment, Unit> {
        public static final SetPeriodSegment INSTANCE = new SetPeriodSegment();

        SetPeriodSegment() {
        }

        @Override
        public Unit invoke(DateModel dateModel, Segment segment) {
            applyTo(dateModel, segment);
            return Unit.INSTANCE;
        }

        public final void applyTo(DateModel dateModel, Segment segment) {
            dateModel.setPeriodSegment(segment);
        }
    }

    static final class SetFertileSegment implements Function2<DateModel, Segment, Unit> {
        public static final SetFertileSegment INSTANCE = new SetFertileSegment();

        SetFertileSegment() {
        }

        @Override
        public Unit invoke(DateModel dateModel, Segment segment) {
            applyTo(dateModel, segment);
            return Unit.INSTANCE;
        }

        public final void applyTo(DateModel dateModel, Segment segment) {
            dateModel.setFertileSegment(segment);
        }
    }
}
