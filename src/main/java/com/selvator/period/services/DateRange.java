/*
 * Holds a pair of dates as a range. The start can be replaced after construction, while the end
 * stays as constructed. Neither their order nor null is checked.
 */
package com.selvator.period.services;

import org.joda.time.LocalDate;

public final class DateRange {

    private LocalDate start;

    public final LocalDate getStart() {
        return this.start;
    }

    public final void setStart(LocalDate localDate) {
        this.start = localDate;
    }

    private LocalDate end;

    public final LocalDate getEnd() {
        return this.end;
    }

    public DateRange(LocalDate fromDate, LocalDate toDate) {
        this.start = fromDate;
        this.end = toDate;
    }
}
