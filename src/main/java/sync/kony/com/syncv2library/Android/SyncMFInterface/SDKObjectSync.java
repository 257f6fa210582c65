package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * The app's access to the records of one object of an object service, on the device's database:
 * create, read, update and delete. Each change is kept for upload and rollback unless the options
 * say otherwise ("trackChanges": false; "markForUpload": false defers its upload). Rows are chosen
 * by "primaryKeys", "whereCondition" (a map of fields to values) or "whereConditionAsAString".
 * Errors come as OfflineObjectsException.
 */
public class SDKObjectSync {

    private final String TAG = SDKObjectSync.class.getSimpleName();

    private final SDKObject sdkObject;

    /**
     * objectName is the object's name, with its namespace before a dot when it has one
     * ("shop.Customer").
     */
    public SDKObjectSync(String objectName, String objectServiceName) throws OfflineObjectsException {
        if (CommonUtils.isNullOrEmptyString(objectName)) {
            SyncLogger.getSharedInstance().logError(TAG, "Cannot create Offline Object with name as null or empty string");
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "SDK Object name cannot be nil/empty.");
        }
        sdkObject = new SDKObject(objectServiceName, MetadataUtils.objectNameFromFullyQualifiedName(objectName),
                MetadataUtils.namespaceNameFromFullyQualifiedName(objectName), false);
    }

    /**
     * Stores a new record; the stored row (with generated keys) is returned.
     */
    public HashMap<String, Object> create(HashMap<String, Object> record, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "create on " + sdkObject.getFullyQualifiedName());
        return sdkObject.createRecordsInDatabase(new SDKObjectRecord(record, sdkObject), copyOf(options));
    }

    /**
     * The rows the options choose (all without a condition); "projectionColumns", "orderByMap",
     * "likeCondition" and "distinct" shape the result.
     */
    public List<HashMap<String, Object>> get(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "get on " + sdkObject.getFullyQualifiedName());
        return sdkObject.readRecordsFromDatabaseWithOptions(copyOf(options));
    }

    /**
     * Sets the record's fields in the rows the options choose; the number of rows is returned.
     */
    public int update(HashMap<String, Object> record, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "update on " + sdkObject.getFullyQualifiedName());
        return sdkObject.updateRecordsInDatabase(new SDKObjectRecord(record, sdkObject), copyOf(options));
    }

    /**
     * Deletes the rows the options choose (with their children where the relationship cascades).
     */
    public boolean delete(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "delete on " + sdkObject.getFullyQualifiedName());
        return sdkObject.deleteRecordsInDatabase(copyOf(options));
    }

    /**
     * The managers add their own entries to the options; the caller's map is left as it was.
     */
    private static HashMap<String, Object> copyOf(Map<String, Object> options) {
        return options == null ? new HashMap<String, Object>(8) : new HashMap<>(options);
    }
}
