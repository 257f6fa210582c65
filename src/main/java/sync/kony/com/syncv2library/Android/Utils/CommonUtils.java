package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

public class CommonUtils {

    private static final String TAG = CommonUtils.class.getName();

    /**
     * Words that change the database; a query with any of them is refused by
     * validateSQLQueryString.
     */
    private static final String[] MODIFYING_SQL_KEYWORDS = {"INSERT", "UPDATE", "DELETE", "DROP", "ALTER", "CREATE",
            "REPLACE", "TRUNCATE", "ATTACH", "DETACH", "PRAGMA", "VACUUM", "REINDEX"};

    private CommonUtils() {
    }

    public static boolean isNullOrEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    public static JSONObject getJSONObjectFromJSONString(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    /**
     * Turns a column-to-value map into the list of single pairs the statement builders take, each
     * with the column's "dataType", in the order of the object's attributes. Columns the metadata
     * does not know follow in the map's order as text. A null value goes with NULL, which binds
     * as SQL NULL. A null map gives null.
     */
    public static ArrayList<LinkedHashMap<String, Object>> convertToOrderedKeyValuePairs(Map<String, Object> keyValueMap, ObjectMetadata metadata) {
        if (keyValueMap == null) {
            return null;
        }
        ArrayList<LinkedHashMap<String, Object>> orderedPairs = new ArrayList<>(keyValueMap.size());
        LinkedHashMap<String, ObjectAttribute> attributes = metadata.getAttributes();
        for (Map.Entry<String, ObjectAttribute> attribute : attributes.entrySet()) {
            if (keyValueMap.containsKey(attribute.getKey())) {
                orderedPairs.add(keyValuePair(attribute.getKey(), keyValueMap.get(attribute.getKey()), attribute.getValue().getDataType()));
            }
        }
        for (Map.Entry<String, Object> entry : keyValueMap.entrySet()) {
            if (!attributes.containsKey(entry.getKey())) {
                orderedPairs.add(keyValuePair(entry.getKey(), entry.getValue(), ObjectAttributeDataType.TEXT));
            }
        }
        return orderedPairs;
    }

    private static LinkedHashMap<String, Object> keyValuePair(String key, Object value, ObjectAttributeDataType dataType) {
        LinkedHashMap<String, Object> pair = new LinkedHashMap<>(2);
        pair.put(key, value);
        pair.put("dataType", value == null ? ObjectAttributeDataType.NULL : dataType);
        return pair;
    }

    /**
     * The code of the action a deferred action stands for (deferred create gives create, and so
     * on); any other code is returned as it is.
     */
    public static int getBaseORMActionFromRecordActionCode(int actionCode) {
        if (actionCode == SDKObjectRecordAction.deferredcreate.getActionCode()) {
            return SDKObjectRecordAction.create.getActionCode();
        }
        if (actionCode == SDKObjectRecordAction.deferredupdate.getActionCode()) {
            return SDKObjectRecordAction.update.getActionCode();
        }
        if (actionCode == SDKObjectRecordAction.deferreddelete.getActionCode()) {
            return SDKObjectRecordAction.delete.getActionCode();
        }
        if (actionCode == SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode()) {
            return SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode();
        }
        return actionCode;
    }

    /**
     * The table of an object: its name for the Main table, with "_ORIGINAL" or "_HISTORY" added
     * for the other two.
     */
    public static String getSQLTableName(String fullyQualifiedName, TableType tableType) {
        if (tableType == TableType.Main) {
            return fullyQualifiedName;
        }
        return fullyQualifiedName + "_" + tableType.toString().toUpperCase(Locale.ENGLISH);
    }

    public static void printMissingCallbackMsg(String logPrefix, String message) {
        SyncLogger.getSharedInstance().logWarning(logPrefix, message);
    }

    /**
     * Appends the elements of the second array to the first and returns the first.
     */
    public static JSONArray mergeArrayTwoIntoArrayOne(JSONArray arrayOne, JSONArray arrayTwo) throws JSONException {
        if (arrayTwo != null) {
            for (int i = 0; i < arrayTwo.length(); i++) {
                arrayOne.put(arrayTwo.get(i));
            }
        }
        return arrayOne;
    }

    /**
     * The record action of an operation of the metadata; get is a read.
     */
    public static SDKObjectRecordAction getSDKObjectRecordActionFromKSOperationType(KSObjectOperationType operationType) {
        switch (operationType) {
            case create:
                return SDKObjectRecordAction.create;
            case update:
                return SDKObjectRecordAction.update;
            case delete:
                return SDKObjectRecordAction.delete;
            default:
                return SDKObjectRecordAction.read;
        }
    }

    /**
     * The record's primary key values, in the order of the object's primary keys, joined with
     * commas.
     */
    public static String getPrimaryKeyConcatenatedWithCommas(SDKObjectRecord record) {
        List<String> primaryKeyNames = record.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList();
        StringBuilder concatenated = new StringBuilder();
        for (String primaryKeyName : primaryKeyNames) {
            if (concatenated.length() > 0) {
                concatenated.append(",");
            }
            concatenated.append(record.objectForKey(primaryKeyName));
        }
        return concatenated.toString();
    }

    /**
     * A response can be used when the network call ended without error.
     */
    public static boolean isValidResponseReceived(NetworkException networkException) {
        return networkException == null;
    }

    /**
     * The current time in UTC as "yyyy-MM-dd HH:mm:ss.SSS", which sorts as text in time order.
     */
    public static String getCurrentTimeStampAsString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * The error's user info with the name of the object service it happened in.
     */
    public static Object getUserInfo(KSSDKObjectService objectService, OfflineObjectsException error) {
        HashMap<String, Object> userInfo = new HashMap<>(4);
        if (error.getUserInfo() instanceof Map) {
            userInfo.putAll((Map<String, Object>) error.getUserInfo());
        }
        userInfo.put("objectServiceName", objectService.getObjectServiceName());
        return userInfo;
    }

    /**
     * A query for ApplicationSync.executeSelectQuery: false for a null or empty one, which is then
     * not run; a query that is not a SELECT or that changes the database is refused with error
     * 2304.
     */
    public static boolean validateSQLQueryString(String query) throws OfflineObjectsException {
        if (isNullOrEmptyString(query) || query.trim().isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG, "Select query is null or empty");
            return false;
        }
        String upperCaseQuery = query.toUpperCase(Locale.ENGLISH);
        boolean isValid = upperCaseQuery.trim().startsWith("SELECT");
        for (String keyword : MODIFYING_SQL_KEYWORDS) {
            if (upperCaseQuery.matches("(?s).*\\b" + keyword + "\\b.*")) {
                isValid = false;
            }
        }
        if (!isValid) {
            SyncLogger.getSharedInstance().logError(TAG, "Invalid select query " + query);
            throw new OfflineObjectsException(2304, "OfflineObjectsError",
                    "Supplied sql query is invalid or contains operations that are not meant for retrieving results. For ex. operations that modify the state of the database are not allowed through this method - INSERT, UPDATE, DROP etc");
        }
        return true;
    }
}
