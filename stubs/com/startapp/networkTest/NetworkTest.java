package com.startapp.networkTest;

import com.startapp.networkTest.time.NetworkTimeClock;

/**
 * Replacement for the StartApp SDK's NetworkTest entry point (not the real library): holds the
 * configuration and the one NetworkTimeClock. The instance exists from class load, because the
 * clock's constructor reads instance.config.
 */
public class NetworkTest {
    public static NetworkTest instance = new NetworkTest();

    public final Config config = new Config();

    private static NetworkTimeClock timeClock;

    public static synchronized NetworkTimeClock getTimeClock() {
        if (timeClock == null) {
            timeClock = new NetworkTimeClock();
        }
        return timeClock;
    }

    public static class Config {
        /** When false, the clock never asks an NTP server and gives device time (or GPS time). */
        public boolean NTP_SYNC_ENABLED = true;
    }
}
