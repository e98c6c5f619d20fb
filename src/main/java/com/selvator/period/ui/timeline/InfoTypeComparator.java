/*
 * Orders Info items by the ordinal of their type enum, so infos with the same type sit together in
 * declaration order.
 */
package com.selvator.period.ui.timeline;

import com.selvator.period.db.model.info.Info;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class InfoTypeComparator implements Comparator<Info> {

    @Override
    public final int compare(Info info1, Info info2) {
        return ComparisonsKt.compareValues(info1.getType().ordinal(), info2.getType().ordinal());
    }
}
