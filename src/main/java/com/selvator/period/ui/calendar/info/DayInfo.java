/*
 * Value object bundling what is shown for one day: its date, info records, note text, cycle day
 * number, cycle day type and pregnancy chance. Every field is final and set only in the
 * constructor, and each getter returns its field unchanged.
 */
package com.selvator.period.ui.calendar.info;

import com.selvator.period.db.model.info.Info;
import com.selvator.period.services.CalendarDayType;
import com.selvator.period.services.FertilityLevel;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * Immutable holder for what is shown about one day; the info list reference is stored as given.
 * cycleDay may be null.
 */
public final class DayInfo {
    private final LocalDate date;
    /**
     * Because the caller's list is shared, any later changes to it show through getInfoRecords.
     */
    private final List<Info> infoRecords;
    private final String noteText;
    /**
     * Boxed so it can be null; unboxing the result of getCycleDay into an int throws when it is
     * null.
     */
    private final Integer cycleDay;
    private final CalendarDayType cycleDayType;
    private final FertilityLevel pregnancyChance;

    public DayInfo(LocalDate date, List<Info> infoRecords, String noteText, Integer cycleDay, CalendarDayType cycleDayType, FertilityLevel pregnancyChance) {
        this.date = date;
        this.infoRecords = infoRecords;
        this.noteText = noteText;
        this.cycleDay = cycleDay;
        this.cycleDayType = cycleDayType;
        this.pregnancyChance = pregnancyChance;
    }

    public final LocalDate getDate() {
        return this.date;
    }

    public final List<Info> getInfoRecords() {
        return this.infoRecords;
    }

    public final String getNoteText() {
        return this.noteText;
    }

    public final Integer getCycleDay() {
        return this.cycleDay;
    }

    public final CalendarDayType getCycleDayType() {
        return this.cycleDayType;
    }

    public final FertilityLevel getPregnancyChance() {
        return this.pregnancyChance;
    }
}
