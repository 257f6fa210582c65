/*
 * Turns one log statement into a single line of bracketed fields. formatString picks a date
 * pattern and time zone from the global settings and formats the statement's date. It then hands
 * off to getFormattedString, which appends the header fields in a fixed order followed by the
 * message text. Network output uses a fixed pattern with a numeric offset and no zone name. File
 * output uses the configurable pattern and adds a zone name inside the date bracket.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.Constants.TimeZonePreferences;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LoggerException;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class is for making the format string as per the requirement in the file.
 */
public final class LogFormatterUtils {

    private LogFormatterUtils() {
    }

    /**
     * This function is for formatting a log statement for file or network output.
     *
     * @param logStatement
     * @param isNetworkLog
     * @return StringBuilder
     * @throws LoggerException
     */
    public static final StringBuilder formatString(LogStatement logStatement, boolean isNetworkLog) throws LoggerException {
        // The preference comes from LoggerGlobals, where it starts as UTC until setTimeZone
        // changes it.
        TimeZonePreferences timeZone = LoggerGlobals.getTimeZone();
        SimpleDateFormat simpleDateFormat;
        if (isNetworkLog) {
            // Z letters in SimpleDateFormat give an RFC 822 offset, so a UTC time ends like
            // 14:03:07.125+0000.
            simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
        }else{
            // The pattern is whatever setTimeFormat stored, by default dd-MM-yyyy HH.mm.ss.SSS; an
            // invalid pattern makes this constructor throw IllegalArgumentException.
            simpleDateFormat= new SimpleDateFormat(LoggerGlobals.getTimeFormat(), Locale.US);
        }
        String zoneName="";
        switch (timeZone) {
            case CustomTimeZone:
                break;
            case UTC:
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                zoneName+="UTC";
                break;
            case LocalTime:
                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                // Passing false asks for the standard-time short name, so the label does not
                // switch to the daylight-saving name.
                zoneName+=TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                break;
            // Reached only by preference values not listed above; they fail with status 213.
            default:
                throw new LoggerException(213, "Unsupported TimeZonePreference");
        }
        // Leaving this null for network logs makes getFormattedString skip both the space and the
        // zone name.
        String timeZoneToDisplay=null;
        if(!isNetworkLog){
            timeZoneToDisplay=zoneName;
        }
        // getDate must return something Format.format accepts, a Date or a Number.
        String format = simpleDateFormat.format(logStatement.getDate());
        return getFormattedString(logStatement, format,timeZoneToDisplay);
    }

    /**
     * This function is to append the data to the buffer.
     *
     * @param logStatement
     * @param currentDateFormat
     * @param timeZone
     * @return StringBuilder
     */
    private static final StringBuilder getFormattedString(LogStatement logStatement,String currentDateFormat, String timeZone) {
        // Builds [logger][appId version][date
        // zone][level][session][thread][device][model][file][class][method][line] followed by the
        // message; every bracket pair is written even when its value is null, so field positions
        // never shift.
        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        if (logStatement.getLoggerName() != null) {
            buffer.append(logStatement.getLoggerName());
        }
        buffer.append("]");
        buffer.append("[");
        if (LoggerGlobals.getAppID() != null) {
            buffer.append(LoggerGlobals.getAppID());
            // The space follows the app ID even without a version, giving [myApp ] when only the
            // ID is set.
            buffer.append(" ");
        }
        if (LoggerGlobals.getAppVersion() != null) {
            buffer.append(LoggerGlobals.getAppVersion());
        }
        buffer.append("]");
        buffer.append("[");
        if (currentDateFormat
                != null) {
            buffer.append(currentDateFormat
            );
        }
        if (timeZone != null) {
            buffer.append(" ");
            buffer.append(timeZone);
        }
        buffer.append("]");
        buffer.append("[");
        if (logStatement.getLogLevel() != null) {
            buffer.append(logStatement.getLogLevel().toString());
        }
        buffer.append("]");
        buffer.append("[");
        if (LoggerGlobals.getSessionId() != null) {
            buffer.append(LoggerGlobals.getSessionId());
        }
        buffer.append("]");
        buffer.append("[");
        if (logStatement.getThreadID() != null) {
            buffer.append(logStatement.getThreadID());
        }
        buffer.append("]");
        buffer.append("[");
        if (logStatement.getDeviceID() != null) {
            buffer.append(logStatement.getDeviceID());
        }
        buffer.append("]");
        buffer.append("[");
        if (logStatement.getDeviceModel() != null) {
            buffer.append(logStatement.getDeviceModel());
        }
        buffer.append("]");
        buffer.append("[");
        if (logStatement.getFileName() != null) {
            buffer.append(logStatement.getFileName());
        }
        buffer.append("]");
        buffer.append("[");
        if (logStatement.getClassName() != null) {
            buffer.append(logStatement.getClassName());
        }
        buffer.append("]");
        buffer.append("[");
        if (logStatement.getMethodName() != null) {
            buffer.append(logStatement.getMethodName());
        }
        buffer.append("]");
        buffer.append("[");
        if (logStatement.getLineNo() != null) {
            buffer.append(logStatement.getLineNo());
        }
        buffer.append("]");
        // The message follows the last bracket with no separator, and no newline is added here.
        if (logStatement.getLogStatement() != null) {
            buffer.append(logStatement.getLogStatement());
        }
        return buffer;
    }
}
