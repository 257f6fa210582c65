/*
 * Wraps one KSSDKObjectService, looked up by name in the constructor, and exposes per-service
 * operations: getting object wrappers, starting and cancelling sync, rollback and clearing data.
 * Each operation translates the service's results and exceptions into SyncCallback calls and logs
 * the outcome when no callback is given. Every method goes through syncObjectService, so each one
 * depends on the constructor having completed. startSync also reshapes the sync result map before
 * handing it back: it removes the raw Stats object, optionally puts it back as a map, and adds the
 * service name.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

public class SDKObjectServiceSync {

    private final String TAG = SDKObjectServiceSync.class.getSimpleName();

    /**
     * Assigned once in the constructor and read by every method; the constructor throws rather
     * than leaving it unset.
     */
    private KSSDKObjectService syncObjectService;

    public SDKObjectServiceSync(String objectServiceName) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "SDKObjectService constructor called");
        // Null or empty names are rejected with error 2401 before any lookup is tried.
        if (CommonUtils.isNullOrEmptyString(objectServiceName)) {
            SyncLogger.getSharedInstance().logError(TAG, "Cannot create Offline Object Service with name as null or empty string");
            throw new OfflineObjectsException(
                    2401,
                    "OfflineObjectsError",
                    "Cannot create Offline Object Service with name as null or empty string"
            );
        }
        try {
            syncObjectService = KSSDKObjectService.getInstanceByName(objectServiceName);
            SyncLogger.getSharedInstance().logDebug(TAG, "Object Service Created : " + objectServiceName);
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "SDKObjectService creation failed " + e.getMessage());
            throw e;
        }
        SyncLogger.getSharedInstance().logDebug(TAG, "SDKObjectService constructor exit");
    }

    /**
     * The argument is passed first to SDKObjectSync, together with this wrapper's service name;
     * construction failures are logged and rethrown.
     */
    public SDKObjectSync getSdkObjectByName(String sdkObjectServiceName) throws OfflineObjectsException {
        try {
            return new SDKObjectSync(sdkObjectServiceName, syncObjectService.getObjectServiceName());
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "getSdkObjectByName failed - " + e.getMessage());
            throw e;
        }
    }

    /**
     * A null options map is replaced by an empty HashMap for the service call. The completion
     * handler, however, reads the caller's original options when deciding whether to return stats.
     */
    public void startSync(final Map<String, Object> options, final SyncCallback syncCallback, SyncProgressCallback syncProgressCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "ObjectService Start Sync Called.");
        Map<String, Object> syncOptions = options == null ? new HashMap<String, Object>(8) : options;
        syncObjectService.startSync(syncOptions, new ICompletionHandler() {
            @Override
            public void completion(Object result, OfflineObjectsException error) {
                // With no error and a map result, onSuccess is used whatever the status. Only a
                // status of 0 triggers the stats rewrite and the addition of the service name; a
                // map with any other status is passed on untouched.
                if (error == null) {
                    if (result instanceof HashMap) {
                        HashMap<String, Object> resp = (HashMap<String, Object>) result;
                        if (Integer.parseInt(resp.get("status").toString()) == 0) {
                            SyncLogger.getSharedInstance().logInfo(TAG, "Completed ObjectService Sync Session, invoking success callback");
                            // The map's "syncStats" entry is expected to be a Stats instance; the
                            // log writes its full statistics.
                            SyncLogger.getSharedInstance().logDebug(TAG, ((Stats) resp.get("syncStats")).getSyncStats().toString());

                            // The raw Stats object is always removed, so callers never receive it.
                            // It is put back as a map only when the options request stats, and the
                            // detail level depends on whether the getSyncStats value maps to
                            // StatsOptionsConstants.TRUE.
                            Stats syncStats = (Stats) resp.remove("syncStats");
                            if (OptionsHelper.shouldSendSyncStatsInResponse(options)) {
                                boolean sendDetailedSyncStatsInResponse = OptionsHelper.sendSyncStatsInResponse(options.get("getSyncStats").toString()) == StatsOptionsConstants.TRUE;
                                resp.put("syncStats", syncStats.toMap(sendDetailedSyncStatsInResponse));
                            }

                            // Adds the service name to the result so the caller can tell which
                            // object service produced it.
                            resp.put("objectServiceName", syncObjectService.getObjectServiceName());
                        }
                        SyncMFUtils.invokeSuccessCallBack(syncCallback, resp, TAG, "Callbacks are not provided. Status of object service sync operation: " + resp.get("status").toString());
                    } else {
                        // If the result is not a HashMap, a 2460 error is built and carries user
                        // info from the service. The failure callback receives a map holding that
                        // error under "errors", not the exception itself.
                        SyncLogger.getSharedInstance().logError(TAG + " : startSync", "Resultant object of objectService sync is not a instance of Map.");
                        HashMap<String, Object> copyMap = new HashMap<>(2);
                        OfflineObjectsException syncErrorObj = new OfflineObjectsException(
                                2460,
                                "OfflineObjectsError",
                                "An error has occurred in the sync layer" + "Resultant object of objectService sync is not a instance of Map."
                        );
                        syncErrorObj.setUserInfo(CommonUtils.getUserInfo(syncObjectService, syncErrorObj));
                        copyMap.put("errors", syncErrorObj);
                        SyncMFUtils.invokeFailureCallBack(syncCallback, copyMap, TAG, "Callbacks are not provided. Status of object service sync operation: " + "Resultant object of objectService sync is not a instance of Map.");
                    }
                } else {
                    // On an engine error, any "syncErrors" entry from a map result is copied onto
                    // the exception and user info is attached. The exception itself is then passed
                    // to the failure callback.
                    SyncLogger.getSharedInstance().logError(TAG, "ObjectService Sync Failed with error: " + error.getMessage() + ". Invoking failure callback");
                    String statusMessage = "Callbacks are not provided. Status of object service sync operation: " + error.getMessage();
                    if (result instanceof HashMap) {
                        HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
                        if (resultMap.containsKey("syncErrors")) {
                            error.setSyncErrors((HashMap) resultMap.get("syncErrors"));
                        }
                    }
                    error.setUserInfo(CommonUtils.getUserInfo(syncObjectService, error));
                    SyncMFUtils.invokeFailureCallBack(syncCallback, error, TAG, statusMessage);
                }
            }
        }, syncProgressCallback);
    }

    /**
     * Returns a map whose "status" is the boolean result of cancelSync. true goes to the success
     * callback and false to the failure callback, both with the same map. An
     * OfflineObjectsException goes to the failure callback on its own. Runtime exceptions are not
     * caught here.
     */
    public void cancelSync(SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "ObjectService Cancel Sync Called.");
        try {
            boolean status = syncObjectService.cancelSync();
            HashMap<String, Object> resp = new HashMap<String, Object>();
            resp.put("status", status);
            if (status) {
                SyncLogger.getSharedInstance().logInfo(TAG, "ObjectService Cancellation successful");
                SyncMFUtils.invokeSuccessCallBack(syncCallback, resp, TAG, "ObjectService Cancellation successful");
            } else {
                SyncLogger.getSharedInstance().logError(TAG, "ObjectService Cancellation failed");
                SyncMFUtils.invokeFailureCallBack(syncCallback, resp, TAG, "ObjectService Cancellation failed");
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "ObjectService Cancellation failed with exception : " + e);
            SyncMFUtils.invokeFailureCallBack(syncCallback, e, TAG, "ObjectService Cancellation failed");
        }
    }

    /**
     * A completed rollback reports true. An OfflineObjectsException is passed through unchanged,
     * and any other runtime failure is wrapped as error 2471 with its cause; without a callback
     * the outcome is only logged.
     */
    public void rollback(SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Rollback on ObjectService : " + syncObjectService.getObjectServiceName() + " Start.");
        try {
            syncObjectService.rollback();
            if (syncCallback != null) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Rollback of Object Service : " + syncObjectService.getObjectServiceName() + " is successful.");
                syncCallback.onSuccess(true);
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of rollback on ObjectService : " + syncObjectService.getObjectServiceName() + " is: true");
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Rollback of Object Service : " + syncObjectService.getObjectServiceName() + " failed with error: " + e.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(e);
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of rollback on ObjectService : " + syncObjectService.getObjectServiceName() + " is: false");
            }
        } catch (RuntimeException rte) {
            SyncLogger.getSharedInstance().logError(TAG, "Rollback of Object Service : " + syncObjectService.getObjectServiceName() + " failed with error: " + rte.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(
                        2471,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while trying to perform rollback", rte.getMessage()),
                        rte
                ));
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of rollback on ObjectService : " + syncObjectService.getObjectServiceName() + " is: false");
            }
        }
    }

    /**
     * The options map is passed to the service unchanged, even when it is null. Success reports
     * true, an OfflineObjectsException is passed through, and runtime failures are wrapped as
     * error 2480 with their cause.
     */
    public void clearData(Map<String, Object> options, SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "clear data on ObjectService : " + syncObjectService.getObjectServiceName() + " Start.");
        try {
            syncObjectService.clearData(options);
            if (syncCallback != null) {
                SyncLogger.getSharedInstance().logInfo(TAG, "clearData of Object Service : " + syncObjectService.getObjectServiceName() + " is successful.");
                syncCallback.onSuccess(true);
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of clearData on ObjectService : " + syncObjectService.getObjectServiceName() + " is: true");
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "clearData of Object Service : " + syncObjectService.getObjectServiceName() + " failed with error: " + e.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(e);
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of clearData on ObjectService : " + syncObjectService.getObjectServiceName() + " is: false");
            }
        } catch (RuntimeException rse) {
            SyncLogger.getSharedInstance().logError(TAG, "clearData of Object Service : " + syncObjectService.getObjectServiceName() + " failed with error: " + rse.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(
                        2480,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while trying to clear offline data on object service", rse.getMessage()),
                        rse
                ));
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callback is not provided. Status of clearData on ObjectService : " + syncObjectService.getObjectServiceName() + " is: false");
            }
        }
    }
}
