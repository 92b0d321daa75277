/*
 * Formats epoch-millisecond timestamps as date strings in the device's default locale and time
 * zone; the two shortcuts pass fixed patterns to the shared helper.
 */
package com.elnenex.sandbox.business.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {
    public static String formatDate(long time, String format) {
        Locale locale = Locale.getDefault();
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers or threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
        return simpleDateFormat.format(new Date(time));
    }

    public static String formatDotDate(long time) {
        return formatDate(time, "yyyy.MM.dd");
    }

    public static String formatCompactDate(long time) {
        return formatDate(time, "yyyyMMdd");
    }
}
