/*
 * Device and OS facts (kony.os). getDeviceInfo() gives them as an array; its first element is the OS
 * version string that the network code puts in its User-Agent.
 */
package com.solvavo.api;

import android.os.Build;

public final class OSLib {
    public static Object[] getDeviceInfo() {
        return new Object[] { Build.VERSION.RELEASE, Build.MODEL, Build.MANUFACTURER };
    }
}
