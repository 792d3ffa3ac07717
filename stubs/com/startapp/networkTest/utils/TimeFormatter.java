package com.startapp.networkTest.utils;

import com.startapp.networkTest.utils.datetime.DateTimeParts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Replacement for the StartApp SDK's TimeFormatter (not the real library). Formats in the default
 * time zone: the Tableau form "yyyy-MM-dd HH:mm:ss.SSS" (no zone), otherwise ISO-8601 with the
 * offset, e.g. "2024-03-05T14:07:09.042+05:30".
 */
public class TimeFormatter {
    private static final String TABLEAU = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    public static String format(long millis, boolean tableau) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat(tableau ? TABLEAU : ISO_8601, Locale.US).format(new Date(millis));
    }

    public static DateTimeParts toParts(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        DateTimeParts parts = new DateTimeParts();
        parts.year = calendar.get(Calendar.YEAR);
        parts.month = calendar.get(Calendar.MONTH) + 1;
        parts.day = calendar.get(Calendar.DAY_OF_MONTH);
        parts.hour = calendar.get(Calendar.HOUR_OF_DAY);
        parts.minute = calendar.get(Calendar.MINUTE);
        parts.second = calendar.get(Calendar.SECOND);
        parts.millisecond = calendar.get(Calendar.MILLISECOND);
        return parts;
    }
}
