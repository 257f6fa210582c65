package com.wellato.sdkcommons.CommonUtility;

public class KNYPerformanceUtils {

	/**
	 * Get the elapsed time since the the reference time
	 *
	 * @param referenceTime The reference time from which to compute the elapsed time
	 * @return The time elapsed from reference time
	 */
	public static String getElapsedTimeSince(long referenceTime) {
		// Example: a reference time 250 ms ago gives "250 ms".
		return getElapsedTime(referenceTime) +  " ms";
	}

	/**
	 * Get the elapsed time since the the reference time
	 *
	 * @param referenceTime The reference time from which to compute the elapsed time
	 * @return The time elapsed from reference time
	 */
	public static long getElapsedTime(long referenceTime) {
		// Wall-clock time; the result can be negative or jump if the system clock changes.
		return System.currentTimeMillis() - referenceTime;
	}
}
