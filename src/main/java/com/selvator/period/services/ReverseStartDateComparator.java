/*
 * Orders menstruation records newest first by comparing the second argument's start date with the
 * first's. Any element that is not a Menstruation fails the cast.
 */
package com.selvator.period.services;

import com.selvator.period.db.model.Menstruation;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ReverseStartDateComparator<T> implements Comparator<T> {
    public ReverseStartDateComparator() {
    }

    @Override
    public final int compare(T t1, T t2) {
        return ComparisonsKt.compareValues(((Menstruation) t2).getFromDate(), ((Menstruation) t1).getFromDate());
    }
}
