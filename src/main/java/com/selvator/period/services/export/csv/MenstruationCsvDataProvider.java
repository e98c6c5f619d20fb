/*
 * Builds the period export with one row per stored period, holding its start and end dates. Both
 * dates are printed with the same day-month-year pattern, under a two-column header read from
 * string resources.
 */
package com.selvator.period.services.export.csv;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Menstruation;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class MenstruationCsvDataProvider implements CsvDataProvider {
    private final Context context;
    private final DateTimeFormatter dateFormatter;

    @Override
    public String getHeader() {
        String periodStart = this.context.getString(R.string.export_period_start);
        String periodEnd = this.context.getString(R.string.export_period_end);
        return String.format("\"%s\",\"%s\"", periodStart, periodEnd);
    }

    @Override
    public List<String> getRows() {
        List<String> rowStrings = new ArrayList<>();
        List<Menstruation> menstruations = PeriodDatabase.Companion.getInstance().getMenstruationDao().findAll();
        // Reverses the DAO's list in place, so the rows come out in the opposite order to findAll.
        // For example, periods returned as P1, P2, P3 are written as P3, P2, P1.
        CollectionsKt.reverse(menstruations);

        for (Menstruation it : menstruations) {
            // Each period is formatted on its own, so the row count always equals the number of
            // stored periods, and an empty table gives a header-only file.
            String row = this.formatRow(it);
            rowStrings.add(row);
        }

        return rowStrings;
    }

    private final String formatRow(Menstruation menstruation) {
        // Both dates go through the same formatter and are each wrapped in double quotes,
        // separated by one comma.
        return String.format("\"%s\",\"%s\"", this.dateFormatter.print(menstruation.getFromDate()), this.dateFormatter.print(menstruation.getToDate()));
    }

    public MenstruationCsvDataProvider(Context context) {
        super();
        this.context = context;
        this.dateFormatter = DateTimeFormat.forPattern("dd-MMM-YYYY");
    }
}
