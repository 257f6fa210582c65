package com.wellato.logger.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class is for formatting the date as per the requirement.
 */
final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * This function return the time stamp of the current date.
     *
     * @return String Current Date
     */
    public static String getCurrentTimeStamp() {
        Date date = new Date();
        // The leading underscores separate the timestamp from the file prefix, e.g.
        // KonyLogger__2020-01-02_03.04.05.006.log. Hyphens, underscores and dots keep the name
        // valid as a file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("__yyyy-MM-dd_HH.mm.ss.SSS", Locale.US);
        return dateFormat.format(date);
    }
}
