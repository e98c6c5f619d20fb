/*
 * Writes a CSV file into the app's private files directory. The factory binds a data provider to a
 * new exporter. export then creates or reuses export/<filename>.csv under that directory and
 * overwrites it with the provider's header, followed by one line per row, in UTF-8. The provider's
 * strings are written exactly as given, so quoting and separators are the provider's job.
 */
package com.selvator.period.services.export.csv;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public final class CsvExporter {
    private CsvDataProvider provider;
    public static final CsvExporter.Factory factory = new CsvExporter.Factory((DefaultConstructorMarker) null);

    private final File createFile(Context context, String filename) throws IOException {
        File filesDir = context.getFilesDir();
        String path = filesDir.getPath() + "/export/" + filename + ".csv";
        File file = new File(path);
        // Creates the export folder on first use. On later calls mkdirs just returns false, and
        // that result is not checked.
        file.getParentFile().mkdirs();
        if(!file.exists()) {
            file.createNewFile();
        }

        return file;
    }

    private final void writeCsv(File file) throws IOException {
        // The writer, and the file stream under it, is closed on every path, a failed write too.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
            CsvDataProvider dataProvider = this.provider;
            if(dataProvider == null) {
                Intrinsics.throwUninitializedPropertyAccessException("csvDataProvider");
            }

            // Rows are fetched before the header is written, so a failing query leaves the file
            // empty.
            List<String> rows = dataProvider.getRows();

            writer.write(dataProvider.getHeader());
            writer.newLine();

            for (String row : rows) {
                writer.write(row);
                writer.newLine();
            }

            writer.flush();
        }
    }

    public final File export(Context context, String filename) throws IOException {
        File file = this.createFile(context, filename);
        this.writeCsv(file);
        return file;
    }

    public static final class Factory {
        public final CsvExporter create(CsvDataProvider csvDataProvider) {
            CsvExporter exporter = new CsvExporter();
            // The provider is set only here. If it is null, writeCsv throws after the file is
            // already opened and truncated.
            exporter.provider = csvDataProvider;
            return exporter;
        }

        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
