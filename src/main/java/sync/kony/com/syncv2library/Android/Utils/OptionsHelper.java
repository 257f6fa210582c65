package sync.kony.com.syncv2library.Android.Utils;

import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

/**
 * Reads and checks the options passed to the sync and CRUD operations. A check that fails throws
 * OfflineObjectsException 2304 (invalid options) or 2310 (unknown field).
 */
public class OptionsHelper {

    private static final String TAG = OptionsHelper.class.getName();

    private OptionsHelper() {
    }

    /**
     * True when "getSyncStats" asks for stats, detailed or summary.
     */
    public static boolean shouldSendSyncStatsInResponse(Map<String, Object> options) {
        if (options == null || options.get("getSyncStats") == null) {
            return false;
        }
        return sendSyncStatsInResponse(options.get("getSyncStats").toString()) != StatsOptionsConstants.FALSE;
    }

    /**
     * "true" asks for detailed stats and "summary" for the summary, in any case; any other value
     * for none.
     */
    public static StatsOptionsConstants sendSyncStatsInResponse(String getSyncStatsValue) {
        if ("true".equalsIgnoreCase(getSyncStatsValue)) {
            return StatsOptionsConstants.TRUE;
        }
        if ("summary".equalsIgnoreCase(getSyncStatsValue)) {
            return StatsOptionsConstants.SUMMARY;
        }
        return StatsOptionsConstants.FALSE;
    }

    /**
     * True when the caller opts out of input validation with "skipValidation".
     */
    public static boolean skipValidation(Map<String, Object> options) {
        return getOptionValueOrDefaultForGivenKey(options, "skipValidation", false);
    }

    /**
     * The boolean option under the key (a Boolean or the string "true"/"false"), or the default
     * when the options, the key or its value are missing.
     */
    public static boolean getOptionValueOrDefaultForGivenKey(Map<String, Object> options, String key, boolean defaultValue) {
        if (options == null || options.get(key) == null) {
            return defaultValue;
        }
        Object value = options.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(value.toString());
    }

    /**
     * True when the boolean option is given; a value that is not a Boolean is invalid.
     */
    public static boolean isValidBoolTypeOption(Map<String, Object> options, String key) throws OfflineObjectsException {
        if (options == null || !options.containsKey(key)) {
            return false;
        }
        if (!(options.get(key) instanceof Boolean)) {
            SyncLogger.getSharedInstance().logError(TAG + " : isValidBoolTypeOption", key + " should be of type boolean");
            throw invalidOptions(key + " should be of type boolean");
        }
        return true;
    }

    /**
     * The "primaryKeys" a delete by primary key needs: a map that is neither null nor empty.
     */
    public static boolean arePrimaryKeysSentInOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        Object primaryKeys = options != null ? options.get("primaryKeys") : null;
        if (!(primaryKeys instanceof Map) || ((Map<?, ?>) primaryKeys).isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysSentInOptionsValid", "primaryKeys should be a map with values");
            throw invalidOptions("primaryKeys should be a map with values");
        }
        return true;
    }

    /**
     * The optional "primaryKeys" of a read: when given, a non-empty map whose keys are the primary
     * keys of the object's "metadata" and whose values are not null.
     */
    public static boolean arePrimaryKeysValid(Map<String, Object> options) throws OfflineObjectsException {
        if (options == null || !options.containsKey("primaryKeys")) {
            return false;
        }
        arePrimaryKeysSentInOptionsValid(options);
        Map<?, ?> primaryKeys = (Map<?, ?>) options.get("primaryKeys");
        ObjectMetadata objectMetadata = (ObjectMetadata) options.get("metadata");
        if (objectMetadata == null) {
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", "metadata is null");
            throw invalidOptions("metadata is null");
        }
        List<String> primaryKeyNames = objectMetadata.getPrimaryKey().getPrimaryKeyNamesList();
        for (Map.Entry<?, ?> entry : primaryKeys.entrySet()) {
            if (!primaryKeyNames.contains(String.valueOf(entry.getKey()))) {
                SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", entry.getKey() + " is not a primary key");
                throw new OfflineObjectsException(2310, "OfflineObjectsError",
                        String.format("%s: %s", "Invalid field or property found in the ORM input", entry.getKey()));
            }
            if (entry.getValue() == null) {
                SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", "value of primary key " + entry.getKey() + " is null");
                throw invalidOptions("Primary key values cannot be null or empty");
            }
        }
        return true;
    }

    /**
     * True when the setup options ask for an incremental setup ("incrementalSetup").
     */
    public static boolean isIncrementalSetupEnabled(Map<String, Object> options) {
        return getOptionValueOrDefaultForGivenKey(options, "incrementalSetup", false);
    }

    private static OfflineObjectsException invalidOptions(String detail) {
        return new OfflineObjectsException(2304, "OfflineObjectsError",
                String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", detail));
    }
}
