/*
 * Once startSync has claimed SyncEngine's application-sync flag, the names of the set-up services
 * are copied into an iterator, and that iterator goes to syncNextObjectService together with a
 * results map and an error list. syncNextObjectService starts one service's sync and moves to the
 * next service from inside that sync's completion handler, so only one service syncs at a time.
 * The iterator, map and list are the state carried from step to step. The flag is released in two
 * places: when no service is set up, and when the iterator runs out, just before the final
 * callback.
 */
package sync.kony.com.syncv2library.Android.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

/**
 * The application-wide sync: every object service that setup stored is synced, one after the
 * other, while SyncEngine holds its application-sync flag. The success callback receives a map
 * of service name to that service's result; when a service fails, the failure callback receives
 * the results so far under "results" and the errors under "errors".
 */
public class ApplicationSyncHelper {

    private static final String TAG = ApplicationSyncHelper.class.getSimpleName();

    private ApplicationSyncHelper() {
    }

    public static ApplicationSyncHelper getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * The flag check comes first. If it throws, for example because an application sync already
     * holds the flag, the caller gets the failure callback and no service is touched.
     */
    public void startSync(Map<String, Object> options, SyncCallback syncCallback, SyncProgressCallback syncProgressCallback) {
        try {
            SyncEngine.getSharedInstance().checkAndSetFlagForApplicationSync();
        } catch (OfflineObjectsException e) {
            SyncMFUtils.invokeFailureCallBack(syncCallback, e, TAG, "Callbacks are not provided. Application sync failed. " + e.getMessage());
            return;
        }
        HashMap<String, Map<String, String>> services = SetupManager.getSharedInstance().getObjectServicesListContext();
        // The flag was already taken above, so it is released before this early return; otherwise
        // every later application sync would be refused.
        if (services == null || services.isEmpty()) {
            SyncEngine.getSharedInstance().applicationSyncCompleted();
            OfflineObjectsException error = new OfflineObjectsException(2401, "OfflineObjectsError",
                    String.format("%s: %s", "Offline object service not found, setup must be called first", "no object service is set up"));
            SyncMFUtils.invokeFailureCallBack(syncCallback, error, TAG, "Callbacks are not provided. Application sync failed. " + error.getMessage());
            return;
        }
        // The keys are copied into a new list, so the iteration runs over a snapshot and is not
        // tied to the live map of set-up services.
        syncNextObjectService(new ArrayList<>(services.keySet()).iterator(), options, syncCallback, syncProgressCallback,
                new HashMap<String, Object>(services.size()), new ArrayList<OfflineObjectsException>(2));
    }

    private void syncNextObjectService(final Iterator<String> serviceNames, final Map<String, Object> options, final SyncCallback syncCallback,
                                       final SyncProgressCallback syncProgressCallback, final HashMap<String, Object> results,
                                       final List<OfflineObjectsException> errors) {
        // This is the end of the chain. The flag is released before either callback runs, so a
        // callback that starts another application sync finds it free.
        if (!serviceNames.hasNext()) {
            SyncEngine.getSharedInstance().applicationSyncCompleted();
            if (errors.isEmpty()) {
                SyncMFUtils.invokeSuccessCallBack(syncCallback, results, TAG, "Callbacks are not provided. Application sync is successful.");
            } else {
                // A partial failure still goes to the failure callback. For example, with services
                // A and B, where A succeeds and B reports error eB, the callback receives
                // {"results": {A: rA, B: rB}, "errors": [eB]}.
                HashMap<String, Object> failure = new HashMap<>(2);
                failure.put("results", results);
                failure.put("errors", errors);
                SyncMFUtils.invokeFailureCallBack(syncCallback, failure, TAG, "Callbacks are not provided. Application sync failed.");
            }
            return;
        }
        final String serviceName = serviceNames.next();
        try {
            KSSDKObjectService objectService = KSSDKObjectService.getInstanceByName(serviceName);
            objectService.startSync(options, new ICompletionHandler() {
                @Override
                public void completion(Object result, OfflineObjectsException error) {
                    // The result is stored even when the service reports an error, so a failed
                    // service still has an entry, possibly null.
                    results.put(serviceName, result);
                    if (error != null) {
                        SyncLogger.getSharedInstance().logError(TAG, "Sync of " + serviceName + " failed: " + error.getMessage());
                        errors.add(error);
                    }
                    // The next service starts from within this callback. If completions arrive on
                    // the calling thread, each service adds stack frames rather than returning
                    // first.
                    syncNextObjectService(serviceNames, options, syncCallback, syncProgressCallback, results, errors);
                }
            }, syncProgressCallback);
        } catch (OfflineObjectsException e) {
            // When the lookup fails (2401 for a service that is not set up), only the error is
            // recorded and that service gets no entry in results. The chain then continues with
            // the remaining services.
            errors.add(e);
            syncNextObjectService(serviceNames, options, syncCallback, syncProgressCallback, results, errors);
        }
    }

    /**
     * The holder class is initialized by the JVM on the first getSharedInstance call, which gives
     * one lazily built instance without explicit locking.
     */
    private static class LazyLoader {
        private static final ApplicationSyncHelper INSTANCE = new ApplicationSyncHelper();
    }
}
