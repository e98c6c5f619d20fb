/*
 * No-op default for the grid view's cell background callback: the untyped invoke casts its two
 * arguments to a date and a canvas, calls the typed invoke, and returns Unit.
 */
package com.selvator.period.ui.calendar.view;

import android.graphics.Canvas;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.joda.time.LocalDate;

final class DefaultCellBackground extends Lambda implements Function2 {
    public static final DefaultCellBackground INSTANCE = new DefaultCellBackground();

    @Override
    public Object invoke(Object o, Object o1) {
        invoke((LocalDate) o, (Canvas) o1);
        return Unit.INSTANCE;
    }

    DefaultCellBackground() {
        super(2);
    }

    // Draws nothing by default
    public final void invoke(LocalDate date, Canvas canvas) {
    }
}
