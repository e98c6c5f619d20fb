/*
 * Builds the notes export with one row per stored note, in the DAO's order. Each row pairs the
 * formatted date with the note text, under a date-and-notes header.
 */
package com.selvator.period.services.export.csv;

import android.content.Context;

import com.selvator.period.R;
import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Note;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class NotesCsvDataProvider implements CsvDataProvider {
    private final Context context;
    private final DateTimeFormatter dateFormatter;

    @Override
    public List<String> getRows() {
        List<String> rowStrings = new ArrayList<>();

        // The DAO is looked up from the shared database each time rows are built, rather than held
        // in a field.
        for (Note it : PeriodDatabase.Companion.getInstance().getNoteDao().findAll()) {
            // The note text is placed between the quotes as stored, with no characters changed.
            String row = String.format("\"%s\",\"%s\"", this.dateFormatter.print(it.getDate()), it.getText());
            rowStrings.add(row);
        }

        return rowStrings;
    }

    @Override
    public String getHeader() {
        String date = this.context.getString(R.string.app_date);
        String notes = this.context.getString(R.string.calendar_legend_notes);
        return String.format("\"%s\",\"%s\"", date, notes);
    }

    public NotesCsvDataProvider(Context context) {
        super();
        this.context = context;
        this.dateFormatter = DateTimeFormat.forPattern("dd-MMM-YYYY");
    }
}
