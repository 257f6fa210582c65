package com.wellato.logger.LogUtils;

import android.webkit.URLUtil;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.IPersistor;

import java.util.Hashtable;

/**
 * This util class is for validating persister configs like the URL and the maximum buffer size.
 */
public final class PersisterUtils {

    private PersisterUtils() {

    }

    /**
     * This function converts a Double value under the given key into an Integer.
     * @param logPersisterProperties
     * @param key
     */
    private static void setDoubleToInt(Hashtable<Object, Object> logPersisterProperties, String key) throws LoggerException {
        // The cast throws ClassCastException if the key holds a non-Double, such as an Integer.
        Double value = (Double) logPersisterProperties.get(key);
        if (value != null) {
            logPersisterProperties.put(key, value.intValue());
        }
    }

    /**
     * This function returns the properties table of the request, creating an empty one if missing.
     * @param req
     * @return Hashtable
     */
    public static Hashtable<Object, Object> getProperties(Hashtable<Object, Object> req) throws LoggerException {
        // A missing table is created and stored in req, so later lookups share the same instance.
        Hashtable<Object, Object> properties = (Hashtable<Object, Object>) req.get("properties");
        if (properties == null) {
            properties = new Hashtable<>();
            req.put("properties", properties);
        }
        return properties;
    }

    /**
     * This function is to check persister configuration is valid or not.
     * @param persistor
     * @return Boolean
     * @throws LoggerException
     */
    public static boolean isValidPersisterConfig(IPersistor persistor) throws LoggerException {
        // Type codes are 4 for network, 1 for file, 2 for console. Other codes pass, and the
        // method always returns true unless a check throws.
        int persisterType = persistor.getType();
        switch (persisterType) {
            case 4:
                checkNetworkLogPersistorProperties(persistor);
                break;
            case 1:
                checkFileLogPersisterProperties(persistor);
                break;
            case 2:
                checkConsoleLogPersisterProperties(persistor);
                break;
        }
        return true;
    }

    /**
     * This function is for checking if the given URL is valid or not .
     * @param logPersisterProperties

     */
    private static void checkURL(Hashtable<Object, Object> logPersisterProperties) throws LoggerException {
        // A missing URL key throws NullPointerException instead of status 216.
        String providedUrl = logPersisterProperties.get("URL").toString();
        if (!URLUtil.isValidUrl(providedUrl))
            LoggerUtils.throwLoggerException(216, "Url not found or invalid");
    }

    /**
     * This function is for checking the buffer size is at least the minimum, setting the minimum when missing.
     * @param logPersisterProperties
     */
    private static void checkAndSetMaxBufferSize(Hashtable<Object, Object> logPersisterProperties) throws LoggerException {
        if( !logPersisterProperties.containsKey("maxBufferSize")){
            // A missing size defaults to the minimum, so configs without it still pass.
            logPersisterProperties.put("maxBufferSize", LoggerConstants.MIN_BUFFER_SIZE);
        }else{
            // Only Integer values are accepted; a Double from script input throws
            // ClassCastException.
            int providedLevel =(Integer) logPersisterProperties.get("maxBufferSize");
            if (providedLevel < LoggerConstants.MIN_BUFFER_SIZE)
                LoggerUtils.throwLoggerException(217, "Buffer size provided is invalid");
        }

    }

    /**
     * This function is for checking the persister type is for valid.
     * @param logPersisterProperties
     */
    private static void checkPersisterType(Hashtable<Object, Object> logPersisterProperties) throws LoggerException {
        int providedPersisterType = (Integer) logPersisterProperties.get("type");
    }

    /**
     * This function is for getting the persister properties and return it.
     * @param req
     * @return Hashtable
     */
    public static Hashtable<Object, Object> getPersisterProperties(Hashtable<Object, Object> req) {
        return (Hashtable<Object, Object>) req.get("properties");
    }
    
    public static boolean isValidActivationDeactivationCode(int activationCode) {

        // Valid only if no bit is set above the persister count, e.g. with 3 persisters, 7 passes
        // and 8 fails. A negative code fails too.
        int len = activationCode >> LoggerConstants.PERSISTERS_AVAILABLE.size();
        if (len != 0) {
            LoggerUtils.log("Activation code passed is not a valid one");
            return false;
        }
        return true;
    }
    /**
     * This function accepts any persister configuration as valid.
     * @param req
     * @return Boolean
     * @throws LoggerException
     */
    public static boolean validateAndSetPersisterConfig(Hashtable<Object, Object> req) throws LoggerException {
        return true;

    }

    private static void checkNetworkLogPersistorProperties(IPersistor persistor) throws LoggerException {

    }

    /**
     * This function is to get the persister type as Network, File, Console
     * @param logPersisterProperties
     * @return int
     * @throws LoggerException
     */
    private static int getType(Hashtable<Object, Object> logPersisterProperties) throws LoggerException {
        return ((Integer) logPersisterProperties.get("type"));
    }

    private static void checkFileLogPersisterProperties(IPersistor persistor) throws LoggerException {

    }

    private static void checkConsoleLogPersisterProperties(IPersistor persistor) throws LoggerException {

    }

}
