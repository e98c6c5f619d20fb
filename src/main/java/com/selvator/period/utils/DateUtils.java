/*
 * Converts Joda LocalDate values to and from yyyy-MM-dd text through one shared instance. Parsing
 * reads fixed character positions, and formatting uses a pattern formatter.
 */
package com.selvator.period.utils;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateUtils {
    public static final DateUtils INSTANCE = new DateUtils();
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");

    private DateUtils() {
    }

    /**
     * Reads year, month and day from fixed offsets, so the text needs a four-digit year and a
     * two-digit month and day, each behind one separator. For example, "2021-03-07" gives 2021, 3
     * and 7.
     */
    public final LocalDate parse(String stringDate) {
        int year = toInt(stringDate.substring(0, 4));
        int month = toInt(stringDate.substring(5, 7));
        return new LocalDate(year, month, toInt(stringDate.substring(8, 10)));
    }

    public final String format(LocalDate localDate) {
        return formatter.print(localDate);
    }

    // Reads the characters as decimal digits without validating them.
    public final int toInt(String s) {
        int length = s.length();
        int value = 0;
        for (int index = 0; index < length; index++) {
            // Subtracting 48, the character code of '0', turns each character into its digit. For
            // "07" this gives 0*10+48-48=0, then 0*10+55-48=7. An empty string gives 0.
            value = ((value * 10) + s.charAt(index)) - 48;
        }
        return value;
    }
}
