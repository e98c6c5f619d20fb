package com.selvator.period.ui.statistics;

import com.selvator.period.db.model.Menstruation;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders Menstruation items by ascending start date. Other types fail the cast.
 */
public final class FromDateComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T o1, T o2) {
        return ComparisonsKt.compareValues((Comparable)((Menstruation)o1).getFromDate(), (Comparable)((Menstruation)o2).getFromDate());
    }
}
