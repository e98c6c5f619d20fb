package com.selvator.period.utils;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateUtils {
    public static final DateUtils INSTANCE = new DateUtils();
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");

    private DateUtils() {
    }

    /**
     * Expects "yyyy-MM-dd" at fixed positions. Input shorter than 10 characters throws
     * StringIndexOutOfBoundsException. For example, "2019-03-07" gives year 2019, month 3, day 7.
     */
    public final LocalDate parse(String stringDate) {
        Intrinsics.checkParameterIsNotNull(stringDate, "stringDate");
        String substring = stringDate.substring(0, 4);
        Intrinsics.checkExpressionValueIsNotNull((Object) substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        int i = toInt(substring);
        String substring2 = stringDate.substring(5, 7);
        Intrinsics.checkExpressionValueIsNotNull((Object) substring2, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        int i2 = toInt(substring2);
        String substring3 = stringDate.substring(8, 10);
        Intrinsics.checkExpressionValueIsNotNull((Object) substring3, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        return new LocalDate(i, i2, toInt(substring3));
    }

    /**
     * The pattern zero-pads month and day, so parse() reads this output back at the same
     * positions.
     */
    public final String format(LocalDate localDate) {
        Intrinsics.checkParameterIsNotNull(localDate, "localDate");
        String print = formatter.print(localDate);
        Intrinsics.checkExpressionValueIsNotNull((Object) print, "FORMATTER.print(localDate)");
        return print;
    }

    // Reads the characters as decimal digits without validating them.
    public final int toInt(String s) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        int length = s.length();
        int i = 0;
        for (int i2 = 0; i2 < length; i2++) {
            // 48 is '0'. For example, "07" gives 0 after the first character and 7 after the
            // second. Long inputs overflow int silently.
            i = ((i * 10) + s.charAt(i2)) - 48;
        }
        return i;
    }
}
