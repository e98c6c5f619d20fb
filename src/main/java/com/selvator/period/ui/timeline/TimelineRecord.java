/*
 * One mutable day of the timeline: its date, whether it lies inside a period, whether it starts or
 * ends one, note text and the infos shown as icons. createRecords creates each record with false
 * flags, an empty note and an empty info list, then sets fields through the setters. The view
 * holder reads them to choose status text, note visibility, icons and line colors.
 */
package com.selvator.period.ui.timeline;

import com.selvator.period.db.model.info.Info;

import java.util.List;

import org.joda.time.LocalDate;

public final class TimelineRecord {
    private LocalDate date;
    private boolean period;
    private boolean start;
    private boolean end;
    /**
     * An empty string means no note; the view holder hides the note view when its length is 0.
     */
    private String note;
    private List<Info> infos;

    public TimelineRecord(LocalDate date, boolean period, boolean start, boolean end, String note, List<Info> infos) {
        this.date = date;
        this.period = period;
        this.start = start;
        this.end = end;
        this.note = note;
        this.infos = infos;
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
        this.note = value;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setInfos(List<Info> list) {
        this.infos = list;
    }

    public final List<Info> getInfos() {
        return this.infos;
    }
}
