package com.video.taptapdownloader.videodownloader.tapfree.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * A file size in B, KB, MB or GB with one decimal, for example 1572864 gives "1.5 MB";
     * without withUnit only the number is given ("1.5").
     */
    public static String convertStorage(long size, boolean withUnit) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        String number;
        String unit;
        if (size >= gb) {
            number = String.format(Locale.US, "%.1f", (float) size / gb);
            unit = "GB";
        } else if (size >= mb) {
            number = String.format(Locale.US, "%.1f", (float) size / mb);
            unit = "MB";
        } else if (size >= kb) {
            number = String.format(Locale.US, "%.1f", (float) size / kb);
            unit = "KB";
        } else {
            number = String.valueOf(size);
            unit = "B";
        }
        return withUnit ? number + " " + unit : number;
    }

    /**
     * A play time in ms as "mm:ss", or "h:mm:ss" from one hour on; negative (unknown) counts as 0.
     */
    public static String formatPlayTime(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The date of time (ms) with its year, written in the context's language.
     */
    public static String getStrTimeLanguage(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Whether both times (ms) fall on the same day in the device's time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
