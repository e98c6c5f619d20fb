/*
 * Comparator for sorting alarms by type. NotificationsDialog uses it to order its rows, and it
 * casts both arguments to Alarm before comparing the ordinals of their types.
 */
package com.selvator.period.ui.settings.views;

import com.selvator.period.db.model.Alarm;
import com.selvator.period.db.model.AlarmType;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders alarms by the declaration order of their type.
public final class AlarmOrderComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // Example: ordinals 0 and 2 give a negative result, so the first alarm sorts earlier.
        // Equal types give 0.
        int firstOrdinal = ((Alarm)first).getType().ordinal();
        AlarmType secondType = ((Alarm)second).getType();
        return ComparisonsKt.compareValues((Comparable)Integer.valueOf(firstOrdinal), (Comparable)Integer.valueOf(secondType.ordinal()));
    }
}
