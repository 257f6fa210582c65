/*
 * Builds and dispatches sync progress events and converts task errors into
 * OfflineObjectsException. Each post*EventNotification method checks whether the object has
 * listeners, fills a small context map from session-wide Stats or from one SyncBatch, and hands it
 * back to the object together with phase and state. sendSyncProgressEventNotification is the
 * asynchronous half: it writes phase, state and the short object name into the context and runs
 * the listener on a supplied executor. The remaining helpers normalize boolean-like field values,
 * unwrap the first error in a task error context and merge string maps.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.Exceptions.BaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

public class SyncUtils {

    public static boolean IS_SYNC_POSSIBLE_NOW_ON_OBJECT(ISyncableObject object) {
        return object.isSyncPermittedNow();
    }

    private static void POST_PROGRESS_NOTIFICATION(ISyncableObject object,
                                                   SyncSessionPhase phase,
                                                   SyncSessionState state,
                                                   HashMap<String, Object> context) {
        // The object receives itself as the first argument, so its own implementation decides how
        // the event reaches listeners.
        object.syncProgressEventNotification(object, phase, state, context);
    }

    /**
     * Does nothing without a listener; the context map is changed in place, so the caller's map
     * gains phase, state and name keys.
     */
    public static void sendSyncProgressEventNotification(ISyncableObject object, final ISyncProgressEventListener syncProgressEventListener, final SyncSessionPhase syncPhase, final SyncSessionState state, final HashMap<String, Object> context, ExecutorService threadPoolExecutor) {
        if (syncProgressEventListener != null) {
            try {
                context.put("phase", syncPhase.name());
                context.put("state", state.name());
                String objectName = object.getFullyQualifiedName();
                // Only the short object name is reported; a null fully qualified name stays null
                // and is stored under name as null.
                objectName = objectName != null ? MetadataUtils.objectNameFromFullyQualifiedName(objectName) : objectName;
                context.put("name", objectName);

                // The Thread is never started itself; as a Runnable it is only run by the
                // executor, so the listener runs on a pool thread and the caller returns without
                // waiting.
                Thread task = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs later than the caller, and the same context instance is passed, so
                        // changes the caller makes to it after this method returns can be seen by
                        // the listener.
                        syncProgressEventListener.syncProgressEventNotification(syncPhase, state, context);
                    }
                });

                threadPoolExecutor.submit(task);

            } catch (RuntimeException exp) {
                // A RuntimeException here, such as a rejected submission or a null context or
                // executor, is logged at info level and swallowed, so sync continues.
                SyncLogger.getSharedInstance().logInfo("Attempt to send a notification failed with error :", exp.getMessage());
            }
        }
    }

    public static void postSyncSessionStartEventNotification(ISyncableObject object,
                                                             SyncSessionPhase phase,
                                                             SyncSessionState state,
                                                             Stats stats) {
        // The context is only built when someone listens; with null stats an empty context is
        // still posted.
        if (object.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> context = new HashMap<>(4);
            if (stats != null) {
                context.put("startTime", stats.getSyncStats().getStartTime());
                // The total is the size of the object's name list.
                context.put("totalObjectsToSync", object.getObjectNames().size());
            }

            POST_PROGRESS_NOTIFICATION(object, phase, state, context);
        }
    }

    public static void postSyncSessionEndEventNotification(ISyncableObject object,
                                                           SyncSessionPhase phase,
                                                           SyncSessionState state,
                                                           Stats stats) {
        if (object.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> context = new HashMap<>(8);
            if (stats != null) {
                // All three figures come from the session-wide stats, not from any single batch.
                context.put("syncElapsedTime", stats.getSyncStats().getSyncElapsedTime());
                context.put("totalUploadedRecords", stats.getSyncStats().getTotalRecordUploaded());
                context.put("totalDownloadedRecords", stats.getSyncStats().getTotalRecordDownloaded());
            }

            POST_PROGRESS_NOTIFICATION(object, phase, state, context);
        }
    }

    public static void postUploadStartEventNotification(ISyncableObject object,
                                                        SyncSessionPhase phase,
                                                        SyncSessionState state,
                                                        SyncBatch batch) {
        if (object.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> context = new HashMap<>(8);
            // A null batch still produces a start event, just without batchNumber.
            if (batch != null) {
                context.put("batchNumber", batch.getBatchNumber());
            }

            POST_PROGRESS_NOTIFICATION(object, phase, state, context);
        }
    }

    public static void postUploadProgressEventNotification(ISyncableObject object,
                                                           SyncSessionPhase phase,
                                                           SyncSessionState state,
                                                           SyncBatch batch) {
        if (object.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> context = new HashMap<>(8);
            if (batch != null) {
                // This record count covers this batch only, unlike the session totals sent at the
                // end.
                context.put("totalRecordsToUpload", batch.getNumberOfRecords());
                context.put("batchNumber", batch.getBatchNumber());
            }

            POST_PROGRESS_NOTIFICATION(object, phase, state, context);
        }
    }

    public static void postUploadEndEventNotification(ISyncableObject object,
                                                      SyncSessionPhase phase,
                                                      SyncSessionState state,
                                                      Stats stats) {
        if (object.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> context = new HashMap<>(8);
            if (stats != null) {
                // Three recorded upload batches give batchNumber 3, and an empty list gives 0.
                ArrayList<SyncBatch> uploadStats = stats.getSyncStats().getUploadStats();
                // The batch number is the count of batches.
                int batchNumber = uploadStats.size();
                context.put("batchNumber", batchNumber);
                // Reports the record count summed over all batches.
                context.put("totalUploadedRecords", stats.getSyncStats().getTotalRecordUploaded());
            }

            POST_PROGRESS_NOTIFICATION(object, phase, state, context);
        }
    }

    public static void postDownloadStartEventNotification(ISyncableObject object,
                                                          SyncSessionPhase phase,
                                                          SyncSessionState state,
                                                          SyncBatch batch) {
        if (object.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> context = new HashMap<>(4);
            if (batch != null) {
                context.put("batchNumber", batch.getBatchNumber());
            }

            POST_PROGRESS_NOTIFICATION(object, phase, state, context);
        }
    }

    public static void postDownloadProgressEventNotification(ISyncableObject object,
                                                             SyncSessionPhase phase,
                                                             SyncSessionState state,
                                                             SyncBatch batch) {
        if (object.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> context = new HashMap<>(4);
            // Download progress reports only the batch number, with no record count.
            if (batch != null) {
                context.put("batchNumber", batch.getBatchNumber());
            }

            POST_PROGRESS_NOTIFICATION(object, phase, state, context);
        }
    }

    public static void postDownloadEndEventNotification(ISyncableObject object,
                                                        SyncSessionPhase phase,
                                                        SyncSessionState state,
                                                        Stats stats) {
        if (object.areThereAnyListenersForSyncProgressEvents()) {
            HashMap<String, Object> context = new HashMap<>(8);
            if (stats != null) {
                ArrayList<SyncBatch> downloadStats = stats.getSyncStats().getDownloadStats();
                // As for upload, two recorded download batches give batchNumber 2.
                int batchNumber = downloadStats.size();
                // Same as upload: the record count is summed over all batches.
                context.put("totalDownloadedRecords", stats.getSyncStats().getTotalRecordDownloaded());
                context.put("batchNumber", batchNumber);
            }

            POST_PROGRESS_NOTIFICATION(object, phase, state, context);
        }
    }

    /**
     * The value must be non-null. "1" and "true" in any letter case map to "1"; everything else,
     * such as "0", "false" or "yes", maps to "0".
     */
    public static String convertBooleanFieldValueToString(Object value) {
        String isOffline = "0";
        if (value.toString().equals("1") || Boolean.parseBoolean(value.toString()) == true) {
            isOffline = "1";
        }
        return isOffline;
    }

    /**
     * Create syncerror construct with error code and error details
     */
    public static OfflineObjectsException getSyncExceptionFromTaskErrorContext(Map<String, Object> dict) {
        // The ErrorContext entry must be present and be a List, or a NullPointerException or
        // ClassCastException is thrown; only its first element is used.
        List errorContext = (List) dict.get("ErrorContext");

        OfflineObjectsException error = null;

        // An empty list gives a null result rather than an exception.
        if (errorContext.size() > 0) {
            if (errorContext.get(0) instanceof BaseException) {
                BaseException e = (BaseException) errorContext.get(0);
                // Code, domain, message and userInfo are carried over, and the original is kept as
                // the cause.
                error = new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
                error.setUserInfo(e.getUserInfo());
            } else if (errorContext.get(0) instanceof TaskException) {
                TaskException e = (TaskException) errorContext.get(0);
                // A TaskException keeps its code and domain, but no userInfo is copied.
                error = new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
            } else if (errorContext.get(0) instanceof BaseException) {
                BaseException e = (BaseException) errorContext.get(0);
                error = new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
                error.setUserInfo(e.getUserInfo());
            } else {
                // Any other element must be an Exception; it is wrapped with the fixed code 2912,
                // keeping only its message and the cause.
                Exception e = (Exception) errorContext.get(0);
                error = new OfflineObjectsException(2912, "OfflineObjectsError", e.getMessage(), e);
            }
        }

        return error;
    }

    /**
     * Put key-value of source into dest, if a duplicate key is found
     * then dest value for that key will be over written by source value
     */
    public static void mergeDictionaries(Map<String, String> source, HashMap<String, String> dest) {
        // Both maps must be non-null; source is left unchanged and only dest is modified.
        dest.putAll(source);
        // The whole source map is logged at debug level after the merge.
        SyncLogger.getSharedInstance().logDebug("SettingQueryParams", "Query Params For" + source.toString());

    }

}
