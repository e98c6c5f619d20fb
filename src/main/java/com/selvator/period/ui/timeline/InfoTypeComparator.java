package com.selvator.period.ui.timeline;

import com.selvator.period.db.model.info.Info;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders infos by the declaration order of their type enum.
 */
public final class InfoTypeComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T obj, T obj2) {
        return ComparisonsKt.compareValues(Integer.valueOf(((Info) obj).getType().ordinal()), Integer.valueOf(((Info) obj2).getType().ordinal()));
    }
}
