package net.norroria.android;

import android.text.format.DateFormat;

import java.util.Date;

/**
 * Timestamps here are Unix seconds, scaled to milliseconds before formatting in the device's
 * default time zone.
 */
public class Helpers {

	/** 1319047200 > 2011-10-19 */
	public static CharSequence formatTimestampDateForJson(long timestamp) {
		return DateFormat.format("yyyy-MM-dd", timestamp * 1000);
	}

	/** (jour Date) > 2011-10-19 */
	public static CharSequence formatTimestampDateForJson(Date jour) {
		return DateFormat.format("yyyy-MM-dd", jour);
	}

	/** Unix timestamp > yyyy-MM-dd kk:mm:ss */
	public static CharSequence formatTimestamp(long timestamp) {
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", timestamp * 1000);
	}

	/** Get current UTC Unix timestamp */
	public static long getCurrentTimestamp() {
		// Truncates milliseconds, e.g. 1319047200999 ms gives 1319047200.
		return new Date().getTime() / 1000;
	}

	/**
	 * Check if latestTimestamp is older than secondsIntervalToCheck seconds in
	 * the past
	 */
	public static boolean isStale(long latestTimestamp,
			long secondsIntervalToCheck) {
		// Strictly older: with now 1000 and interval 300, latest 699 is stale but latest 700 is
		// not.
		return getCurrentTimestamp() - secondsIntervalToCheck > latestTimestamp;
	}

}
