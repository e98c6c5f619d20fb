/*
 * Checks the CSV export of periods, day info and notes. The test fills the database singleton,
 * then for each data provider lets the exporter factory write a file under the app's files
 * directory and compares all of its lines. Together the cases fix the header row, the newest-first
 * order of periods and the date format. They also fix how several infos of one day are joined and
 * how a note with commas and quotes is written.
 */
package com.selvator.period.services.export;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selvator.period.db.PeriodDatabase;
import com.selvator.period.db.model.Menstruation;
import com.selvator.period.db.model.Note;
import com.selvator.period.db.model.info.Info;
import com.selvator.period.db.model.info.InfoDetail;
import com.selvator.period.db.model.info.InfoType;
import com.selvator.period.services.export.csv.CsvExporter;
import com.selvator.period.services.export.csv.InfoCsvDataProvider;
import com.selvator.period.services.export.csv.MenstruationCsvDataProvider;
import com.selvator.period.services.export.csv.NotesCsvDataProvider;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CsvExportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Exports through the provider, checks that the file lands at files/export/<name>.csv, and
     * returns its lines read as UTF-8.
     */
    private List<String> export(com.selvator.period.services.export.csv.CsvDataProvider provider, String name) throws Exception {
        File file = CsvExporter.factory.create(provider).export(context, name);
        assertEquals(new File(context.getFilesDir(), "export/" + name + ".csv"), file);
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void periodsInfoAndNotesAreWrittenAsCsv() throws Exception {
        PeriodDatabase db = PeriodDatabase.getInstance();
        db.getMenstruationDao().save(new Menstruation(new LocalDate(2024, 1, 3), new LocalDate(2024, 1, 7)));
        // Saved oldest first, but the expected file lists February before January.
        db.getMenstruationDao().save(new Menstruation(new LocalDate(2024, 2, 1), new LocalDate(2024, 2, 4)));
        db.getInfoDao().save(new Info(InfoType.SYMPTOMS, new LocalDate(2024, 1, 4), InfoDetail.HEADACHE));
        // Both infos share a date, so they are expected in one row as "Headache, Acne", in save
        // order.
        db.getInfoDao().save(new Info(InfoType.SYMPTOMS, new LocalDate(2024, 1, 4), InfoDetail.ACNE));
        // The note holds a comma and quotes; the expected row wraps the field in quotes and keeps
        // the inner quotes as they are, without doubling them.
        db.getNoteDao().save(new Note(new LocalDate(2024, 1, 5), "tired, \"very\""));

        // Dates are written as day, English short month name and year, as in 03-Jan-2024.
        assertEquals(Arrays.asList("\"Period start\",\"Period end\"", "\"01-Feb-2024\",\"04-Feb-2024\"",
                "\"03-Jan-2024\",\"07-Jan-2024\""), export(new MenstruationCsvDataProvider(context), "periods"));
        assertEquals(Arrays.asList("\"Date\",\"Info\"", "\"04-Jan-2024\",\"Headache, Acne\""),
                export(new InfoCsvDataProvider(context), "info"));
        assertEquals(Arrays.asList("\"Date\",\"Notes\"", "\"05-Jan-2024\",\"tired, \"very\"\""),
                export(new NotesCsvDataProvider(context), "notes"));
    }
}
