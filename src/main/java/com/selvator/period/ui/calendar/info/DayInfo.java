package com.selvator.period.ui.calendar.info;

import com.selvator.period.db.model.info.Info;
import com.selvator.period.services.CalendarDayType;
import com.selvator.period.services.FertilityLevel;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * Immutable holder for what is shown about one day; the info list reference is stored as given.
 * count may be null.
 */
public final class DayInfo {
    private final LocalDate date;
    private final List<Info> infoRecords;
    private final String label;
    private final Integer count;
    private final CalendarDayType cycleDayType;
    private final FertilityLevel pregnancyChance;

    public DayInfo(LocalDate date, List<Info> infoRecords, String label, Integer count, CalendarDayType cycleDayType, FertilityLevel pregnancyChance) {
        this.date = date;
        this.infoRecords = infoRecords;
        this.label = label;
        this.count = count;
        this.cycleDayType = cycleDayType;
        this.pregnancyChance = pregnancyChance;
    }

    public final LocalDate getDate() {
        return this.date;
    }

    public final List<Info> getInfoRecords() {
        return this.infoRecords;
    }

    public final String getLabel() {
        return this.label;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final CalendarDayType getCycleDayType() {
        return this.cycleDayType;
    }

    public final FertilityLevel getPregnancyChance() {
        return this.pregnancyChance;
    }
}
