/*
 * Orders Menstruation records by start date through Kotlin's compareValues, where a null start
 * date sorts before any non-null one.
 */
package com.selvator.period.ui.statistics;

import com.selvator.period.db.model.Menstruation;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders Menstruation items by ascending start date.
 */
public final class FromDateComparator implements Comparator<Menstruation> {
    @Override
    public final int compare(Menstruation o1, Menstruation o2) {
        return ComparisonsKt.compareValues(o1.getFromDate(), o2.getFromDate());
    }
}
