/*
 * Builds the info export by grouping every stored info entry by its date. Each date becomes one
 * row: the formatted date, and the localized texts of that day's subtypes joined with commas.
 * Dates keep the order in which the repository first returns them, because a LinkedHashMap keeps
 * insertion order, and entries within a day keep their order too. The header labels come from the
 * context's string resources.
 */
package com.selvator.period.services.export.csv;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import com.selvator.period.R;
import com.selvator.period.db.dao.InfoDao;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.utils.InfoResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class InfoCsvDataProvider implements CsvDataProvider {
    private final Context context;
    private final DateTimeFormatter dateFormatter;
    /**
     * Taken once, at construction, from the shared database instance.
     */
    private final InfoDao repository;

    @Override
    public String getHeader() {
        String date = this.context.getString(R.string.app_date);
        String info = this.context.getString(R.string.info);
        return String.format("\"%s\",\"%s\"", date, info);
    }

    @Override
    public List<String> getRows() {
        List<String> rowStrings = new ArrayList<>();
        Iterable<Info> infos = this.repository.findAll();
        // Maps each date to that day's entries. A date's first entry fixes its row position, so
        // entries dated 1, 2, 1 give two rows, date 1 first.
        Map groupedByDate = (Map)(new LinkedHashMap());
        Iterator infoIterator = infos.iterator();

        while(infoIterator.hasNext()) {
            Object info = infoIterator.next();
            LocalDate key = ((Info)info).getDate();
            Object value = groupedByDate.get(key);
            List list;
            if (value == null) {
                list = (List)(new ArrayList());
                groupedByDate.put(key, list);
            } else {
                list = (List)value;
            }

            list.add(info);
        }

        Iterator entryIterator = groupedByDate.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            String dateString = this.dateFormatter.print((ReadablePartial)entry.getKey());
            Iterable dayInfos = (Iterable)entry.getValue();
            // CollectionsKt.collectionSizeOrDefault gives the day's entry count when it is a
            // Collection and 10 otherwise, which sets only the starting capacity.
            Collection subtypeTexts = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(dayInfos, 10)));
            Iterator dayInfoIterator = dayInfos.iterator();

            while(dayInfoIterator.hasNext()) {
                Info it = (Info)dayInfoIterator.next();
                // Each entry's subtype is turned into display text through the context's
                // resources.
                String subtypeString = InfoResources.INSTANCE.getSubtypeText(this.context, it.getSubtype());
                subtypeTexts.add(subtypeString);
            }

            List infoList = (List)subtypeTexts;
            // Joins with ", " and no prefix or suffix. A limit of -1 means no truncation, so the
            // "..." is never used. Example: two entries on one day with texts A and B give the row
            // "<date>","A, B".
            String subtypes = CollectionsKt.joinToString((Iterable)infoList, (CharSequence)", ", "", "", -1, "...", null);
            String row = String.format("\"%s\",\"%s\"", dateString, subtypes);
            rowStrings.add(row);
        }

        return rowStrings;
    }

    public InfoCsvDataProvider(Context context) {
        super();
        this.context = context;
        this.dateFormatter = DateTimeFormat.forPattern("dd-MMM-YYYY");
        this.repository = PeriodDatabase.Companion.getInstance().getInfoDao();
    }
}
