/*
 * No-op default for the grid view's date click callback; the untyped invoke casts its argument to
 * a date, calls the empty typed invoke and returns Unit.
 */
package com.selvator.period.ui.calendar.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.LocalDate;

final class DefaultDateClick extends Lambda implements Function1 {
    public static final DefaultDateClick INSTANCE = new DefaultDateClick();

    @Override
    public Object invoke(Object o) {
        invoke((LocalDate) o);
        return Unit.INSTANCE;
    }

    DefaultDateClick() {
        super(1);
    }

    // Does nothing by default
    public final void invoke(LocalDate it) {
    }
}
