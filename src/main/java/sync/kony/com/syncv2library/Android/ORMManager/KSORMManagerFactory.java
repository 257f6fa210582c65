/*
 * Picks the ORM manager that carries out a record action: create, read, update and delete each
 * return the instance from the matching manager's getInstance, and any other action is logged and
 * rejected with error 2903.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public class KSORMManagerFactory {

    private static final String TAG = KSORMManagerFactory.class.getName();

    public static KSBaseORMManager getORMManager(SDKObjectRecordAction action) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : getORMManager", "Start.");
        KSBaseORMManager manager = null;
        // A null action makes this enum switch throw NullPointerException before the default
        // branch can log or report it.
        switch (action) {
            case create: {
                manager = KSCreateORMManager.getInstance();
                break;
            }
            case read: {
                manager = KSReadORMManager.getInstance();
                break;
            }
            case update: {
                manager = KSUpdateORMManager.getInstance();
                break;
            }
            case delete: {
                manager = KSDeleteORMManager.getInstance();
                break;
            }
            // Throwing here, rather than returning null, means a caller never receives a manager
            // for an action outside the four handled ones.
            default: {
                SyncLogger.getSharedInstance().logError(TAG + " : getORMManager", "Invalid action type is sent to ORMManagerFactory");
                throw new OfflineObjectsException(2903, "OfflineObjectsError", "Invalid action type is sent to ORMManagerFactory");
            }
        }
        // Non-null here, because every branch that does not throw assigns it.
        return manager;
    }
}
