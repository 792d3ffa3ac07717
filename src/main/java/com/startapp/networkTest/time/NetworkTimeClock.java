/*
 * Keeps a corrected wall clock by pairing a time from NTP or from a GPS fix with the
 * elapsed-realtime reading taken at that moment. A background NtpSyncTask fills the NTP pair; it
 * is started by the constructor and again by maybeSyncNtp. Nothing in this class assigns the
 * public GPS fields. Both getTimeInfo and getCurrentTimeMillis use the GPS fix when it is newer
 * than the last NTP sync, then NTP, then the device clock, and ask for a new NTP sync when none
 * has succeeded or the last one is more than eight hours old.
 */
package com.startapp.networkTest.time;

import android.app.AlarmManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.startapp.networkTest.NetworkTest;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.utils.TimeFormatter;
import com.startapp.networkTest.utils.datetime.DateTimeParts;

import java.util.Date;
import java.util.TimeZone;

public class NetworkTimeClock {
	private static final String TAG = NetworkTimeClock.class.getSimpleName();

	// Read by any thread that asks the time, written by the sync task.
	private volatile boolean syncInProgress = false;
	private volatile boolean ntpSynced = false;
	private volatile long lastFailedSyncMillis;

	/**
	 * Never assigned in this class, and unlike the NTP fields these GPS fields are not volatile.
	 */
	public boolean gpsSynced = false;

	/**
	 * Stays -1 until the first accepted NTP answer. The current time is ntpTimeMillis +
	 * (elapsedRealtime() - ntpElapsedMillis): with elapsed 10 000 at sync time T and a read at
	 * elapsed 70 000, the result is T + 60 000.
	 */
	private volatile long ntpElapsedMillis = -1;
	private volatile long ntpTimeMillis = -1;

	public long gpsFixElapsedMillis = -1;
	public long gpsFixTimeMillis = -1;

	private NtpClient ntpClient;

	public NetworkTimeClock() {
		ntpClient = new NtpClient();
		if (NetworkTest.instance.config.NTP_SYNC_ENABLED) {
			(new NtpSyncTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	public static TimeInfo getTimeInfo() {
		NetworkTimeClock clock = NetworkTest.getTimeClock();

		TimeInfo ti = new TimeInfo();
		ti.IsSynced = (clock.ntpSynced || clock.gpsSynced);

		long now;

		// GPS is used only when its fix came later on the elapsed clock than the last NTP sync.
		// Before any NTP sync ntpElapsedMillis is -1, so any fix taken at elapsed 0 or later wins.
		if (clock.gpsSynced && clock.gpsFixElapsedMillis > clock.ntpElapsedMillis) {
			//GPS Sync
			now = clock.gpsFixTimeMillis + (SystemClock.elapsedRealtime() - clock.gpsFixElapsedMillis);
			// A positive value means the device clock is ahead of the corrected time.
			ti.DeviceDriftMillis = System.currentTimeMillis() - now;
			// This equals the elapsed time since the GPS fix, because now was built from that same
			// anchor.
			ti.MillisSinceLastSync = now - clock.gpsFixTimeMillis;
			ti.TimeSource = TimeSources.GPS;
			// NTP is refreshed even while GPS is in use, once more than eight hours have passed on
			// the elapsed clock since the last NTP sync.
			if (SystemClock.elapsedRealtime() - clock.ntpElapsedMillis > AlarmManager.INTERVAL_HOUR * 8) {
				clock.maybeSyncNtp();
			}
		} else if (clock.ntpSynced) {
			//NTP Sync
			if (SystemClock.elapsedRealtime() - clock.ntpElapsedMillis > AlarmManager.INTERVAL_HOUR * 8) {
				clock.maybeSyncNtp();
			}
			now = clock.ntpTimeMillis + (SystemClock.elapsedRealtime() - clock.ntpElapsedMillis);
			ti.DeviceDriftMillis = System.currentTimeMillis() - now;
			ti.MillisSinceLastSync = now - clock.ntpTimeMillis;
			ti.TimeSource = TimeSources.NTP;
		} else {
			//Not synced
			clock.maybeSyncNtp();
			// With no sync, the device clock is returned as is, and drift and time-since-sync are
			// not set here.
			now = System.currentTimeMillis();
			ti.TimeSource = TimeSources.Device;
		}

		ti.TimestampTableau = TimeFormatter.format(now,true);
		ti.TimestampDateTime = TimeFormatter.format(now,false);
		// getOffset returns milliseconds for the default zone at that instant, so this yields
		// hours, e.g. 19 800 000 / 1000 / 60 / 60 = 5.5.
		ti.TimestampOffset = (TimeZone.getDefault().getOffset(now)/1000f/60/60);
		ti.TimestampMillis = now;

		DateTimeParts dateTimeParts=TimeFormatter.toParts(now);
		ti.year=dateTimeParts.year;
		ti.month=dateTimeParts.month;
		ti.day=dateTimeParts.day;
		ti.hour=dateTimeParts.hour;
		ti.minute=dateTimeParts.minute;
		ti.second=dateTimeParts.second;
		ti.millisecond=dateTimeParts.millisecond;

		return ti;
	}

	/**
	 * Chooses the source the same way as getTimeInfo but returns only the corrected milliseconds,
	 * without drift or formatted fields.
	 */
	public static long getCurrentTimeMillis() {
		NetworkTimeClock clock = NetworkTest.getTimeClock();

		if (clock.gpsSynced && clock.gpsFixElapsedMillis > clock.ntpElapsedMillis) {
			//GPS Sync
			if (SystemClock.elapsedRealtime() - clock.ntpElapsedMillis > AlarmManager.INTERVAL_HOUR * 8) {
				clock.maybeSyncNtp();
			}
			return clock.gpsFixTimeMillis + (SystemClock.elapsedRealtime() - clock.gpsFixElapsedMillis);
		} else if (clock.ntpSynced) {
			//NTP Sync
			if (SystemClock.elapsedRealtime() - clock.ntpElapsedMillis > AlarmManager.INTERVAL_HOUR * 8) {
				clock.maybeSyncNtp();
			}
			return clock.ntpTimeMillis + (SystemClock.elapsedRealtime() - clock.ntpElapsedMillis);
		} else {
			clock.maybeSyncNtp();
			return System.currentTimeMillis();
		}
	}

	/**
	 * The method is synchronized, and onPreExecute runs on the calling thread inside
	 * executeOnExecutor. So syncInProgress is already true before the lock is released, and a
	 * second caller cannot start a parallel task.
	 */
	private synchronized void maybeSyncNtp() {
		// At most one request runs at a time, and none starts within 30 s of a failed request.
		if (NetworkTest.instance.config.NTP_SYNC_ENABLED && !syncInProgress && SystemClock.elapsedRealtime() - lastFailedSyncMillis > 30000L) {
			(new NtpSyncTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	final class NtpSyncTask extends AsyncTask<Void, Void, Void> {
		private NtpSyncTask() {
		}

		@Override
		protected final void onPreExecute() {
			syncInProgress = true;
		}

		@Override
		protected final Void doInBackground(Void... params) {
			try {
				// Only a false return records a failure time for the 30 s back-off. An exception,
				// or an answer out of range, is dropped without setting lastFailedSyncMillis.
				if (ntpClient.requestTime("0.de.pool.ntp.org")) {
					long responseTime = ntpClient.ntpTime;
					// Ignore answers outside a plausible time range
					if (responseTime > 1458564533202L && responseTime < 3468524400000L) {
						// The elapsed anchor and the time are written before ntpSynced, so a
						// reader that sees ntpSynced as true through the volatile read also sees
						// both anchors.
						ntpElapsedMillis = SystemClock.elapsedRealtime();
						ntpTimeMillis = responseTime;
						new StringBuilder("Time: ").append((new Date(ntpTimeMillis)).toString());
						ntpSynced = true;
					}
				} else {
					lastFailedSyncMillis = SystemClock.elapsedRealtime();
				}
			} catch (Exception ignored) {
			}

			return null;
		}

		@Override
		protected final void onPostExecute(Void nothing) {
			// This runs on the main thread after doInBackground returns, whether the request
			// succeeded, failed or threw, so a later maybeSyncNtp can start another task.
			syncInProgress = false;
		}
	}
}
