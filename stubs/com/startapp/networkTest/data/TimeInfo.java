package com.startapp.networkTest.data;

import com.startapp.networkTest.enums.TimeSources;

/**
 * Replacement for the StartApp SDK's TimeInfo (not the real library): one reading of
 * NetworkTimeClock. The date parts are local time, month 1-12, as in DateTimeParts.
 */
public class TimeInfo {
    public boolean IsSynced;
    public long DeviceDriftMillis;
    public long MillisSinceLastSync;
    public TimeSources TimeSource;
    public String TimestampTableau;
    public String TimestampDateTime;
    /** Offset of the local time zone from UTC, in hours. */
    public float TimestampOffset;
    public long TimestampMillis;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int millisecond;
}
