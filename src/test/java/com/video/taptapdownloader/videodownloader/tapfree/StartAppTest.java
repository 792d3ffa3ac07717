/*
 * Tests NetworkTimeClock and ViewVisibilityPoller under Robolectric. In the clock test, a one-shot
 * SNTP responder runs on a local UDP socket on its own thread and holds its reply on a latch, so
 * the unsynced reading is surely taken first; the test then polls until the clock reports a sync.
 * The poller test advances the main looper by fixed amounts and counts the callback's reports.
 */
package com.video.taptapdownloader.videodownloader.tapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.startapp.android.publish.adsCommon.visibility.ViewVisibilityPoller;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.time.NetworkTimeClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * A synced reading should therefore be about 90000 ms later than System.currentTimeMillis.
     */
    private static final long SERVER_AHEAD_MS = 90_000;

    @Test
    public void clockGivesDeviceTimeUntilSyncedThenTheSntpServersTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30 with no daylight saving, so TimestampOffset must be exactly 5.5. The
        // previous zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        CountDownLatch answer = new CountDownLatch(1);
        // The hosts file (surefire argLine) maps 0.de.pool.ntp.org to 127.0.0.1; the responder holds
        // its answer until released, so the first reading is surely taken before the sync.
        try (DatagramSocket responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The responder's port goes into ntp.port, and finally clears it so later tests do not
            // see it.
            System.setProperty("ntp.port", String.valueOf(responder.getLocalPort()));
            Thread thread = new Thread(() -> sntpAnswer(responder, answer));
            thread.start();

            TimeInfo before = NetworkTimeClock.getTimeInfo();
            assertFalse(before.IsSynced);
            assertEquals(TimeSources.Device, before.TimeSource);
            // Within one second of the device clock, because the responder has not answered yet.
            assertEquals(System.currentTimeMillis(), before.TimestampMillis, 1000);

            answer.countDown();
            long end = System.currentTimeMillis() + 30_000;
            // Polls for up to 30 seconds and idles the main looper each round so anything posted
            // there runs.
            while (!NetworkTimeClock.getTimeInfo().IsSynced && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            TimeInfo after = NetworkTimeClock.getTimeInfo();
            assertTrue(after.IsSynced);
            assertEquals(TimeSources.NTP, after.TimeSource);
            assertEquals(System.currentTimeMillis() + SERVER_AHEAD_MS, after.TimestampMillis, 1000);
            // Drift is device time minus server time: with the server 90 s ahead, that is about
            // -90000.
            assertEquals(-SERVER_AHEAD_MS, after.DeviceDriftMillis, 1000);
            assertEquals(5.5f, after.TimestampOffset, 0f);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(after.TimestampMillis);
            assertEquals(c.get(Calendar.YEAR), after.year);
            // Calendar months count from zero, while TimeInfo's month is expected to count from
            // one.
            assertEquals(c.get(Calendar.MONTH) + 1, after.month);
            assertEquals(c.get(Calendar.DAY_OF_MONTH), after.day);
            assertEquals(c.get(Calendar.HOUR_OF_DAY), after.hour);
            assertEquals(c.get(Calendar.MINUTE), after.minute);
            assertEquals(c.get(Calendar.MILLISECOND), after.millisecond);
            thread.join(5000);
        } finally {
            System.clearProperty("ntp.port");
            TimeZone.setDefault(zone);
        }
    }

    /** Answers one SNTP request as a stratum-1 server whose clock runs SERVER_AHEAD_MS ahead. */
    private static void sntpAnswer(DatagramSocket socket, CountDownLatch release) {
        try {
            byte[] buf = new byte[48];
            DatagramPacket request = new DatagramPacket(buf, buf.length);
            socket.receive(request);
            // Holds the reply until released; after 10 s without release it answers anyway.
            release.await(10, TimeUnit.SECONDS);
            byte[] out = new byte[48];
            // In the first byte, the version (3) sits in bits 3 to 5 and the mode (4, server) in
            // the low three bits; byte 1 is the stratum.
            out[0] = (3 << 3) | 4;
            out[1] = 1;
            // Copies the request's transmit timestamp (bytes 40 to 47) into the reply's originate
            // field (bytes 24 to 31), so the client can match the reply to its request.
            System.arraycopy(buf, 40, out, 24, 8);
            long now = System.currentTimeMillis() + SERVER_AHEAD_MS;
            // Builds an NTP timestamp: seconds since 1900 in the high 32 bits, which is Unix
            // seconds plus 2208988800, and a binary fraction in the low 32. For example, 500 ms
            // gives 500 × 2^32 / 1000 = 0x80000000.
            long raw = ((now / 1000 + 2208988800L) << 32) | ((now % 1000) * 0x100000000L / 1000);
            // Writes the value big-endian, lowest byte last, into both the receive field (bytes 32
            // to 39) and the transmit field (bytes 40 to 47).
            for (int i = 7; i >= 0; i--, raw >>>= 8) {
                out[32 + i] = (byte) raw;
                out[40 + i] = (byte) raw;
            }
            socket.send(new DatagramPacket(out, out.length, request.getSocketAddress()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void pollerReportsShownThenHiddenAndStopsWhenTold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        List<Boolean> seen = new ArrayList<>();
        boolean[] more = {true};
        new ViewVisibilityPoller(view, 0, visible -> {
            seen.add(visible);
            return more[0];
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only one report, true, is expected after 100 ms, even though the view stayed visible the
        // whole time.
        assertEquals(Arrays.asList(true), seen);
        view.setVisibility(View.GONE);
        more[0] = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The switch to GONE is reported once. That call returned false, so no further reports
        // arrive in the next 500 ms.
        assertEquals(Arrays.asList(true, false), seen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, seen.size());

        List<Boolean> stopped = new ArrayList<>();
        // List.add always returns true, so this callback never ends reporting itself; only stop()
        // does.
        ViewVisibilityPoller poller = new ViewVisibilityPoller(view, 0, visible -> stopped.add(visible));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        poller.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, stopped.size());
    }
}
