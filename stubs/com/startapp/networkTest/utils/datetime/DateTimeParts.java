package com.startapp.networkTest.utils.datetime;

/**
 * Replacement for the StartApp SDK's DateTimeParts (not the real library): a moment split into
 * local-time fields; month runs 1-12.
 */
public class DateTimeParts {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int millisecond;
}
