package com.selvator.period.ui.timeline;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.selvator.period.db.model.info.Info;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * Row of the timeline for one date. It carries period flags, a note and the infos shown for that
 * date, and each field can be changed after construction.
 */
public final class TimelineRecord {
    private LocalDate date;
    private boolean period;
    private boolean start;
    private boolean end;
    private String note;
    private List<Info> infos;

    public TimelineRecord(LocalDate date, boolean period, boolean start, boolean end, String note, List<Info> infoRecords) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        Intrinsics.checkParameterIsNotNull(note, "note");
        Intrinsics.checkParameterIsNotNull(infoRecords, "infoRecords");
        this.date = date;
        this.period = period;
        this.start = start;
        this.end = end;
        this.note = note;
        this.infos = infoRecords;
    }

    /**
     * Each set bit in mask replaces one argument with a default. 1 uses today's date, 2, 4 and 8
     * clear period, start and end, 16 gives an empty note, and 32 replaces the infos. For example,
     * 62 keeps the given date and defaults everything else.
     */
    public TimelineRecord(LocalDate date, boolean period, boolean start, boolean end, String note, List infos, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new LocalDate() : date, (mask & 2) != 0 ? false : period, (mask & 4) != 0 ? false : start, (mask & 8) == 0 ? end : false, (mask & 16) != 0 ? "" : note, (mask & 32) != 0 ? CollectionsKt.emptyList() : infos);
    }

    public final LocalDate getDate() {
        return this.date;
    }

    public final void setPeriod(boolean value) {
        this.period = value;
    }

    public final boolean isPeriod() {
        return this.period;
    }

    public final void setStart(boolean value) {
        this.start = value;
    }

    public final boolean isStart() {
        return this.start;
    }

    public final void setEnd(boolean value) {
        this.end = value;
    }

    public final boolean isEnd() {
        return this.end;
    }

    public final void setNote(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.note = value;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setInfos(List<Info> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.infos = list;
    }

    public final List<Info> getInfos() {
        return this.infos;
    }

    public TimelineRecord() {
        // 63 sets all six mask bits, so every argument is replaced and the nulls passed here are
        // never used.
        this(null, false, false, false, null, null, 63, null);
    }
}
