package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetaInfoUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * An object service as one syncable unit of its objects.
 * So far its instances (one per object service that setup stored) and their counters; its sync,
 * rollback and clearing belong to the sync part.
 */
public class KSSDKObjectService {

    private static final String TAG = KSSDKObjectService.class.getSimpleName();

    private static final HashMap<String, KSSDKObjectService> objectServiceMap = new HashMap<>(4);

    private final String objectServiceName;
    private final KSSyncMetaInfo syncMetaInfo;

    private KSSDKObjectService(String objectServiceName) throws OfflineObjectsException {
        this.objectServiceName = objectServiceName;
        this.syncMetaInfo = new KSSyncMetaInfo(objectServiceName);
    }

    /**
     * The one instance of the object service; the service must have been set up (2401 otherwise).
     */
    public static KSSDKObjectService getInstanceByName(String objectServiceName) throws OfflineObjectsException {
        synchronized (objectServiceMap) {
            KSSDKObjectService objectService = objectServiceMap.get(objectServiceName);
            if (objectService == null) {
                if (CommonUtils.isNullOrEmptyString(objectServiceName)
                        || MetaInfoUtils.getMetaInfoForObjectServiceName(objectServiceName) == null) {
                    SyncLogger.getSharedInstance().logError(TAG, "Object service is not set up: " + objectServiceName);
                    throw new OfflineObjectsException(2401, "OfflineObjectsError",
                            String.format("%s: %s", "Offline object service not found, setup must be called first", objectServiceName));
                }
                objectService = new KSSDKObjectService(objectServiceName);
                objectServiceMap.put(objectServiceName, objectService);
            }
            return objectService;
        }
    }

    /**
     * Forgets every instance (after a reset or drop, their counters start again).
     */
    public static void clearObjectServiceMap() {
        synchronized (objectServiceMap) {
            objectServiceMap.clear();
        }
    }

    public String getObjectServiceName() {
        return objectServiceName;
    }

    public KSSyncMetaInfo getSyncMetaInfo() {
        return syncMetaInfo;
    }
}
