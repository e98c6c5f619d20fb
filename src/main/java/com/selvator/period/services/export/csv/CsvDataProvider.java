/*
 * Supplies one export's header line and rows as ready-made CSV text.
 */
package com.selvator.period.services.export.csv;

import java.util.List;

public interface CsvDataProvider {
    List<String> getRows();

    String getHeader();
}
