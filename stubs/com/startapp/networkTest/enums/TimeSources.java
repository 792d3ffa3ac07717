package com.startapp.networkTest.enums;

/** Replacement for the StartApp SDK's TimeSources (not the real library): where a time came from. */
public enum TimeSources {
    GPS, NTP, Device
}
