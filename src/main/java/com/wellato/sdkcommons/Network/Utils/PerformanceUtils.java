/*
 * Reports milliseconds elapsed since a System.currentTimeMillis start value, either raw or with "
 * ms" appended.
 */
package com.wellato.sdkcommons.Network.Utils;

public class PerformanceUtils {

    public static String getElapsedTimeSince(long nanoStart) {
        return getElapsedTime(nanoStart) + " ms";
    }

    public static long getElapsedTime(long nanoStart) {
        long nanoEnd = System.currentTimeMillis();
        return nanoEnd - nanoStart;
    }
}
