package com.wellato.logger.LogUtils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.wellato.logger.Constants.TimeZonePreferences;

/**
 * This class is for getting and setting the time zone and other app info.
 */
public class LoggerGlobals {

    private static String AppId;
    private static String AppVersion;
    private static String SessionId;
    private static TimeZonePreferences TimeZone = TimeZonePreferences.UTC;
    private static String TimeFormat = "dd-MM-yyyy HH.mm.ss.SSS";

    /**
     * Holding a Context statically can keep it alive for the whole process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context AppContext;

    public static void setAppContext(Context context) {
        // A null context is ignored, so an earlier context is never cleared.
        if (context != null)
            AppContext = context;
    }

    public static Context getAppContext() {
        return AppContext;
    }

    public static void setAppID(String applicationID) {
        AppId = applicationID;
    }

    public static String getAppID() {
        return AppId;
    }

    public static void setAppVersion(String applicationVersion) {
        AppVersion = applicationVersion;
    }

    public static String getAppVersion() {
        return AppVersion;
    }

    public static void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public static String getSessionId() {
        return SessionId;
    }

    /**
     * This function is to set the time zone.
     *
     * @param timeZone
     */
    public static void setTimeZone(TimeZonePreferences timeZone) {
        // Null is accepted here, but formatString then throws when switching on it.
        TimeZone = timeZone;
    }

    /**
     * This function is to get the time zone.
     *
     * @return TimeZonePreferences
     */
    public static TimeZonePreferences getTimeZone() {
        return TimeZone;
    }
    
    /**
     * This function is to set the time format.
     *
     * @param timeFormat
     */
    public static void setTimeFormat(String timeFormat) {
        // Not validated here; LoggerConfigUtils.validateTimeFormat is the check for patterns.
        TimeFormat = timeFormat;
    }
    /**
     * This function is to get the time format.
     *
     *@return String
     */
    public static String getTimeFormat() {
        return TimeFormat;
    }
    
}
