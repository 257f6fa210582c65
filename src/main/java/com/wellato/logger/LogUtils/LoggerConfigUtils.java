package com.wellato.logger.LogUtils;

import com.wellato.logger.LoggerException.LogFormatException;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LoggerConfigUtils {

    private LoggerConfigUtils(){

    }

    /**
     * This function is to check given time format is valid or not.
     *
     * @param timeFormat
     */
    public static Boolean validateTimeFormat(String timeFormat) {
        try {
            // Building the format is the whole check; SimpleDateFormat throws on an invalid
            // pattern. Null also fails here.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat, Locale.US);
        } catch (Exception e){
            LoggerUtils.handleException(new LogFormatException(212, "Invalid time format"+timeFormat, e, false));
            return false;
        }
        return true;
    }
}
