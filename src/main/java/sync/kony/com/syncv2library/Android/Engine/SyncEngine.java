/*
 * Coordinates offline sync work through one process-wide engine: setup, syncs of a single object
 * or object service, application-wide sync, and cancellation. One map records every running
 * operation, keyed by an object's fully qualified name or by a fixed sentinel key for setup and
 * for application sync, and every read or write of it happens under the instance monitor. Starting
 * a sync builds a SyncingTask that carries the options and completion handler in its input
 * context, registers it in the map, subscribes the engine as its listener, and starts it. When the
 * task ends, errs or is cancelled, the engine unsubscribes, drops the map entry and builds a
 * result context (status, stats, sync errors) for the handler. Setup and application sync each
 * hold a sentinel that stays in place until setupTaskCompleted or applicationSyncCompleted removes
 * it.
 */
package sync.kony.com.syncv2library.Android.Engine;

import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Database.DatabaseUpgradeManager;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IDownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Listener.SyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Tasks.SyncingTask;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class SyncEngine implements ITaskListener {

    /**
     * Maps each running operation's key to a marker: a SyncingTask under an object's fully
     * qualified name, or a plain string under a sentinel key for setup or application sync. The 8
     * is only an initial capacity. While any entry is present, application sync cannot start.
     */
    private final HashMap<String, Object> runningSyncTasks = new HashMap<>(8);
    /**
     * Sentinel keys held in the same map as object names, so setup and application sync each show
     * up as one running entry.
     */
    private static final String runningTaskKeyForSetup = "setupWithContext";
    private static final String runningTaskKeyForApplicationSync = "applicationSync";
    /**
     * Flag which is used by setup to store true/false
     * during setup, to treat Boolean field values as its integer equivalents, like 1 and 0.
     */
    private static Boolean treatBooleanFieldValuesAsNumeric;

    /**
     * Returns boolean value denoting whether to treat Boolean field values as its integer equivalents, like 1 and 0.
     *
     * @return boolean value to indicate whether treating Boolean field values as 1s and 0s.
     */
    public static boolean getTreatBooleanFieldValuesAsNumeric() {
        // Returns the value from the latest setup call, which resets it to true before reading the
        // options.
        return treatBooleanFieldValuesAsNumeric;
    }

    /**
     * Private, so the only instance is the one the holder class creates.
     */
    private SyncEngine() {

    }

    /**
     * The JVM initializes LazyLoader on first access, so the instance is built lazily and exactly
     * once without explicit locking.
     */
    public static SyncEngine getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Validates the Boolean option, initializes the database, then, if no setup holds the
     * sentinel, puts the sentinel, runs the upgrade and hands over to SetupManager. All of this
     * runs under the monitor, so it is serialized with sync starts and cancellation checks. Every
     * outcome reports through completionHandler: error 2304 for a bad option, 2353 for a
     * concurrent setup, or the caught exception.
     */
    public void setup(Map<String, Map<String, String>> objectServicesMap,
                      HashMap<String, Object> setupConfigurations,
                      ICompletionHandler completionHandler) {
        SyncLogger.getSharedInstance().logTrace("SyncEngine", "Setup Called");
        synchronized (this) {
            boolean setupSentinelPut = false;
            try {

                // Defaults to true whenever the key is absent or setupConfigurations is null.
                treatBooleanFieldValuesAsNumeric = true;
                if (setupConfigurations != null
                        && setupConfigurations.containsKey("treatBooleanFieldValuesAsNumeric")) {
                    Object treatBoolean = setupConfigurations.get("treatBooleanFieldValuesAsNumeric");
                    // Only a real Boolean is accepted; for example, the string "false" is rejected
                    // with error 2304 rather than parsed.
                    if (treatBoolean instanceof Boolean) {
                        treatBooleanFieldValuesAsNumeric = (Boolean) treatBoolean;
                    } else {
                        final String msg = "Invalid options value passed for key: treatBooleanFieldValuesAsNumeric";
                        SyncLogger.getSharedInstance().logError("SyncEngine", msg);
                        // Reports before the setup sentinel is ever put, so a sentinel held by an
                        // earlier setup stays in place.
                        completionHandler.completion(null,
                                new OfflineObjectsException(2304,
                                        "OfflineObjectsError",
                                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", msg)));
                        return;
                    }
                }

                // Runs on every call, even when a setup already holds the sentinel and this call
                // is rejected just below.
                KSSyncDatabaseHelper.initializeDatabase(setupConfigurations);
                // Only one setup at a time: a second call sees the sentinel and gets error 2353.
                // On success the sentinel is not removed here; it stays until setupTaskCompleted
                // is called.
                if (this.runningSyncTasks.get(SyncEngine.runningTaskKeyForSetup) == null) {
                    SyncLogger.getSharedInstance().logInfo("SyncEngine", "Setup is started");
                    this.runningSyncTasks.put(SyncEngine.runningTaskKeyForSetup, "Setup in progress");
                    setupSentinelPut = true;
                    // The upgrade runs while the monitor is held, so no sync start or second setup
                    // can enter this engine during it.
                    DatabaseUpgradeManager.performUpgrade();
                    SetupManager.getSharedInstance().setup(setupConfigurations, objectServicesMap, completionHandler);
                } else {
                    final String warningMessage = "Setup is invoked while an instance is currently in progress";
                    SyncLogger.getSharedInstance().logWarning("SyncEngine", warningMessage);
                    // Rejects the call with error 2353 and leaves the map and the running setup
                    // untouched.
                    completionHandler.completion(null,
                            new OfflineObjectsException(2353, "OfflineObjectsError",
                                    String.format("%s: %s", "Setup is currently in progress for the application", warningMessage)));
                }
            } catch (OfflineObjectsException e) {
                SyncLogger.getSharedInstance().logError("SyncEngine",
                        "Setup failed with error: " + e.getMessage() + " Stack trace: "
                                + Log.getStackTraceString(e));
                // The sentinel put above is removed here, so a failure thrown by
                // performUpgrade or SetupManager does not leave setup marked as running.
                if (setupSentinelPut) {
                    setupTaskCompleted();
                }
                completionHandler.completion(null, e);
            }

        }
    }

    /**
     * Stores the handler under "completionHandler"; with a null handler the key is never set, so
     * the result methods below skip notification.
     */
    private static void addCompletionHandlerForTask(Task task, ICompletionHandler completionHandler) {
        if (completionHandler != null) {
            task.getInputContext().put("completionHandler", completionHandler);
        }
    }

    public void startSyncSessionForObject(Map<String, Object> syncOptions,
                                          ISyncableObject syncableObject, ICompletionHandler completionHandler,
                                          SyncProgressCallback syncProgressCallback) throws OfflineObjectsException {
        // If the object is null or SyncUtils reports that sync is not possible now, returns
        // without starting a task and without calling the handler.
        if (syncableObject != null && SyncUtils.IS_SYNC_POSSIBLE_NOW_ON_OBJECT(syncableObject)) {
            startSyncingTaskForObject(syncOptions, syncableObject, completionHandler, syncProgressCallback);
        }
    }

    /**
     * Returns false for a null object and throws 2900 when nothing is registered under its name.
     * The found entry is cancelled outside the monitor, and the map entry is removed only when
     * cancel returns true.
     */
    public boolean cancelSyncSessionForObject(ISyncableObject syncableObject) throws OfflineObjectsException {
        if (syncableObject == null) {
            return false;
        }
        // Checked while holding the monitor, so it cannot race with the removal done when a task
        // ends.
        boolean result;
        Object task;
        synchronized (this) {
            if (!runningSyncTasks.containsKey(syncableObject.getFullyQualifiedName())) {
                throw new OfflineObjectsException(2900, "OfflineObjectsError", "Sync not running currently !");
            }
            task = runningSyncTasks.get(syncableObject.getFullyQualifiedName());
        }
        if (task instanceof SyncingTask) {
            SyncingTask syncingTask = (SyncingTask) task;
            try {
                result = syncingTask.cancel();
                if (result) {
                    synchronized (this) {
                        // Removes only if the same task instance is still mapped. If that task
                        // already ended and a new sync for the same name was registered, the newer
                        // entry is kept.
                        if (runningSyncTasks.get(syncableObject.getFullyQualifiedName()) == syncingTask) {
                            runningSyncTasks.remove(syncableObject.getFullyQualifiedName());
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception thrown by cancel or by the removal is rewrapped as error 2479,
                // with the original as its cause.
                throw new OfflineObjectsException(2479, "OfflineObjectsError", "Sync cancellation failed", e);
            }
        } else {
            // Reached when the name maps to a non-SyncingTask marker such as a sentinel string.
            throw new OfflineObjectsException(2355, "No Syncing Task for cancellation", "Task to be cancelled is not a SyncingTask");
        }
        return result;
    }

    /**
     * The running check and the registration share one monitor hold, so two concurrent starts for
     * the same object cannot both pass the check.
     */
    private void startSyncingTaskForObject(Map<String, Object> syncOptions,
                                           ISyncableObject syncableObject, ICompletionHandler completionHandler,
                                           SyncProgressCallback syncProgressCallback) throws OfflineObjectsException {
        synchronized (this) {
            if (isSyncRunningForObject(syncableObject)) {
                HashMap<String, Object> resultContext = new HashMap<>(2);
                // A rejected start reports status -1 together with error 2461, and no task is
                // created.
                resultContext.put("status", -1);
                SyncLogger.getSharedInstance().logInfo("SyncEngine", "Sync is currently in progress for this object or object service");
                completionHandler.completion(resultContext, new OfflineObjectsException(2461,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Sync is currently in progress for this object or object service", syncableObject.getFullyQualifiedName())));
            } else {
                // The object is prepared, and a progress listener subscribed, before the task
                // exists, so the task starts with a ready object.
                prepareTheSyncObjectForSyncSession(syncableObject);
                if (syncProgressCallback != null) {
                    SyncProgressEventListener syncProgressListener = new SyncProgressEventListener(syncProgressCallback);
                    syncableObject.subscribeForSyncProgressEvents(syncProgressListener);
                }
                SyncingTask syncingTask = new SyncingTask(syncableObject, syncOptions);
                // The options go to the constructor and are also stored under "syncOptions" in the
                // input context.
                syncingTask.getInputContext().put("syncOptions", syncOptions);
                addCompletionHandlerForTask(syncingTask, completionHandler);
                // The task is registered and the engine subscribed before start, so any terminal
                // event the task raises finds both the listener and the map entry that must be
                // removed.
                runningSyncTasks.put(syncableObject.getFullyQualifiedName(), syncingTask);
                syncingTask.subscribeForTaskUpdates(this);
                syncingTask.start();
            }
        }
    }

    private static void prepareTheSyncObjectForSyncSession(ISyncableObject syncableObject) {
        syncableObject.prepareForSession();
    }

    /**
     * Reports a conflict if the object's own name is registered. An Object-level object also
     * conflicts with its object service's entry, and an ObjectService-level object conflicts with
     * an entry for any of its object names. Callers hold the monitor.
     */
    private boolean isSyncRunningForObject(ISyncableObject syncableObject) {
        String objectFullyQualifiedName = syncableObject.getFullyQualifiedName();
        // With an empty map no lookup can match, so this returns false at once.
        if (!runningSyncTasks.isEmpty()) {
            if (runningSyncTasks.get(objectFullyQualifiedName) != null) {
                return true;
            } else if (syncableObject.getSyncLevel() == SyncLevel.Object) {
                return runningSyncTasks.get(syncableObject.getObjectServiceName()) != null;
            } else if (syncableObject.getSyncLevel() == SyncLevel.ObjectService) {
                for (String objectName : syncableObject.getObjectNames()) {
                    if (runningSyncTasks.get(objectName) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void taskEventReceived(TaskEvent taskEvent) {
        // Errors are logged here, then still pass through the same terminal handling as Ended and
        // Cancelled.
        if (taskEvent.getCurrentTaskState() == TaskState.Errored) {
            SyncLogger.getSharedInstance().logError("SyncEngine",
                    "Task Error in " + taskEvent.getEventSourceTask() + ": " + taskEvent.getErrorContext());
        }
        // A task in any of the three terminal states is unsubscribed before its result is handled,
        // so no further events from it reach the engine.
        if (taskEvent.getCurrentTaskState() == TaskState.Ended
                || taskEvent.getCurrentTaskState() == TaskState.Errored
                || taskEvent.getCurrentTaskState() == TaskState.Cancelled) {
            taskEvent.getEventSourceTask().unsubscribeForTaskUpdates(this);
        }
        handlerForSyncingTask(taskEvent);
    }


    /**
     * Reset of SetupManager and clearing of the object-service map happen only when the drop
     * reports true; a false result is returned with nothing reset. Exceptions are logged and
     * rethrown unchanged.
     */
    public static boolean dropAllApplicationTables(HashMap<String, Object> options) throws OfflineObjectsException {
        Boolean result;
        try {
            result = KSSyncDatabaseHelper.dropAllTables(options);
            if (result) {
                SetupManager.getSharedInstance().reset();
                KSSDKObjectService.clearObjectServiceMap();
                SyncLogger.getSharedInstance().logInfo("dropAllApplications", "Dropped all tables from database");
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError("dropAllApplicationTables", "Error while DROPPING Table");
            SyncLogger.getSharedInstance().logError("dropAllApplicationTables", Log.getStackTraceString(e));
            throw e;
        }
        return result;
    }

    /**
     * Only SyncingTask events are acted on. A terminal state clears the object's pending
     * persistence data and its map entry, then exactly one of the cancellation, error or success
     * handlers is chosen from the state.
     */
    private void handlerForSyncingTask(TaskEvent taskEvent) {

        if (taskEvent.getEventSourceTask() instanceof SyncingTask) {
            if (taskEvent.getCurrentTaskState() == TaskState.Ended
                    || taskEvent.getCurrentTaskState() == TaskState.Errored
                    || taskEvent.getCurrentTaskState() == TaskState.Cancelled) {
                ISyncableObject syncableObject = (ISyncableObject) taskEvent.getEventSourceTask().getInputContext().get("SyncObject");
                syncableObject.clearObjectsToPersist();
                synchronized (this) {
                    if (syncableObject.getFullyQualifiedName() != null) {
                        // Removes by name unconditionally, unlike the identity check used in
                        // cancellation.
                        runningSyncTasks.remove(syncableObject.getFullyQualifiedName());
                    }
                }
            }
            // Cancelled is handled on its own; Errored and Ended are distinct states, so at most
            // one of the two calls below runs.
            if (taskEvent.getCurrentTaskState() == TaskState.Cancelled) {
                handleCancellationForTask(taskEvent.getEventSourceTask());
            } else {
                if (taskEvent.getCurrentTaskState() == TaskState.Errored) {
                    handleErrorForTask(taskEvent.getEventSourceTask());
                }
                if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
                    handleSuccessForTask(taskEvent.getEventSourceTask());
                }
            }
        }
    }

    /**
     * Frees the setup sentinel so a later setup can start; setup's own failure path also calls it.
     */
    public synchronized void setupTaskCompleted() {
        runningSyncTasks.remove(runningTaskKeyForSetup);
    }

    /**
     * Builds status -1, adds any upload or download errors for a SyncingTask, and passes the
     * exception derived from the task's error context.
     */
    private static void handleErrorForTask(Task task) {
        OfflineObjectsException offlineObjectsException = errorFromErrorContext(task.getErrorContext());
        ICompletionHandler completionHandler = (ICompletionHandler) task.getInputContext().get("completionHandler");
        if (completionHandler != null) {
            HashMap<String, Object> resultContext = new HashMap<>(4);
            resultContext.put("status", -1);
            if (task instanceof SyncingTask) {
                addListOfErrorMessagesAsSyncErrors(resultContext, task);
            }
            completionHandler.completion(resultContext, offlineObjectsException);
        }

    }

    /**
     * Only a SyncingTask produces a notification. The exception derived from the error context
     * becomes the cause of error 2478, and the result carries status -1 plus any collected sync
     * errors.
     */
    private static void handleCancellationForTask(Task task) {

        ICompletionHandler completionHandler = (ICompletionHandler) task.getInputContext().get("completionHandler");
        if (completionHandler != null) {
            HashMap<String, Object> resultContext = new HashMap<>(4);
            resultContext.put("status", -1);
            OfflineObjectsException offlineObjectsException = errorFromErrorContext(task.getErrorContext());
            if (task instanceof SyncingTask) {
                offlineObjectsException = new OfflineObjectsException(2478,
                        "OfflineObjectsError",
                        "Syncing operation has been cancelled",
                        offlineObjectsException);
                addListOfErrorMessagesAsSyncErrors(resultContext, task);
                completionHandler.completion(resultContext, offlineObjectsException);
            }
        }
    }

    /**
     * Falls back to error 2912 when SyncUtils yields no exception, attaching the list stored under
     * "ErrorContext".
     */
    private static OfflineObjectsException errorFromErrorContext(Map<String, Object> errorContext) {
        OfflineObjectsException offlineObjectsException = SyncUtils.getSyncExceptionFromTaskErrorContext(errorContext);
        if (offlineObjectsException == null) {
            offlineObjectsException = new OfflineObjectsException(2912, "OfflineObjectsError", "An internal error occurred",
                    (ArrayList) errorContext.get("ErrorContext"));
        }
        return offlineObjectsException;
    }

    /**
     * For a SyncingTask, elapsed time is now minus the recorded start; for example, a start of
     * 1000 ms and a current time of 4500 ms give 3500. The session-end event is posted before the
     * handler receives status 0, the stats and a null error.
     */
    private static void handleSuccessForTask(Task task) {
        ICompletionHandler completionHandler = (ICompletionHandler) task.getInputContext().get("completionHandler");
        if (completionHandler != null) {
            HashMap<String, Object> resultContext = new HashMap<>(4);
            if (task instanceof SyncingTask) {
                Stats stats = (Stats) task.getInputContext().get("syncStats");
                long syncStartTime = stats.getSyncStats().getStartTime();
                stats.getSyncStats().setSyncElapsedTime(System.currentTimeMillis() - syncStartTime);
                stats.getSyncStats().setNumberOfRecordsSynced();
                ISyncableObject syncableObject = (ISyncableObject) task.getInputContext().get("SyncObject");
                SyncUtils.postSyncSessionEndEventNotification(syncableObject, SyncSessionPhase.Sync, SyncSessionState.Ended, stats);
                resultContext.put("syncStats", stats);
                addListOfErrorMessagesAsSyncErrors(resultContext, task);
            }
            resultContext.put("status", 0);
            completionHandler.completion(resultContext, null);
        }
    }

    /**
     * Only checks the metadata for errors and logs timing; a thrown error skips the second
     * performance log line.
     */
    public static void handleDownloadOnSyncObjectWithResponseMetadata(ISyncableObject syncableObject,
                                                                      IDownloadResponseMetadata downloadResponseMetadata) throws OfflineObjectsException {
        long processingStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance("DownloadProcessing", "Started");
        MetadataUtils.checkForErrorsInMetadata(downloadResponseMetadata);
        SyncLogger.getSharedInstance().logPerformance("DownloadProcessingTime", KNYPerformanceUtils.getElapsedTimeSince(processingStartTime));
    }

    public static void handleUploadOnSyncObjectWithResponseMetadata(ISyncableObject syncableObject, List<SDKObject> uploadedObjectsList,
                                                                    UploadResponseMetadata uploadResponseMetadata) throws OfflineObjectsException {
        // A null object skips both the metadata check and the upload callback.
        if (syncableObject != null) {
            // The metadata check runs first, so onObjectsUpload is reached only when it does not
            // throw.
            MetadataUtils.checkForErrorsInMetadata(uploadResponseMetadata);
            syncableObject.onObjectsUpload(uploadedObjectsList, uploadResponseMetadata);
        }
    }

    /**
     * A missing key yields an empty list; a present value is cast without checking its element
     * types.
     */
    private static List<HashMap<String, Object>> getSyncErrorsFromGivenContext(Map<String, Object> givenContext, final String storeKey) {
        if (givenContext.containsKey(storeKey))
            return (List<HashMap<String, Object>>) givenContext.get(storeKey);

        return new ArrayList<>(0);
    }

    /**
     * Adds a "syncErrors" map only when there is something to report. For example, two upload
     * errors and no download errors give {"upload": [two entries]}; with neither, the key is left
     * out entirely.
     */
    private static void addListOfErrorMessagesAsSyncErrors(HashMap<String, Object> resultContext, Task syncTask) {
        HashMap<String, Object> syncErrors = new HashMap<>(32);
        List<HashMap<String, Object>> uploadErrors = getSyncErrorsFromGivenContext(syncTask.getOutputContext(), "uploadErrors");
        if (uploadErrors.size() > 0) {
            syncErrors.put("upload", uploadErrors);
        }
        List<HashMap<String, Object>> downloadErrors = getSyncErrorsFromGivenContext(syncTask.getOutputContext(), "downloadErrors");
        if (downloadErrors.size() > 0) {
            syncErrors.put("download", downloadErrors);
        }
        if (syncErrors.size() > 0) {
            resultContext.put("syncErrors", syncErrors);
        }
    }

    /**
     * Any entry in the map, whether setup, another application sync or any object sync, blocks the
     * start with error 2461. Otherwise the sentinel is put and true is returned, so callers must
     * later call applicationSyncCompleted.
     */
    synchronized boolean checkAndSetFlagForApplicationSync() throws OfflineObjectsException {
        if (!runningSyncTasks.isEmpty()) {
            final String errorMessage = "Could not start Application Sync, as another Offline objects operation is already in progress";
            SyncLogger.getSharedInstance().logError("SyncEngine", errorMessage);
            throw new OfflineObjectsException(2461,
                    "OfflineObjectsError",
                    errorMessage);
        } else {
            runningSyncTasks.put(SyncEngine.runningTaskKeyForApplicationSync, SyncEngine.runningTaskKeyForApplicationSync);
            SyncLogger.getSharedInstance().logDebug("SyncEngine", "runningTaskKeyForApplicationSync is successfully put in runningSyncTasks");
            return true;
        }
    }

    /**
     * Synchronized, like the method that sets the flag, so this removal is guarded by
     * the monitor.
     */
    synchronized void applicationSyncCompleted() {
        // Once the sentinel is removed, the map can become empty again, which the next application
        // sync requires before it can start.
        SyncLogger.getSharedInstance().logDebug("SyncEngine", "runningTaskKeyForApplicationSync removed from runningSyncTasks");
        runningSyncTasks.remove(SyncEngine.runningTaskKeyForApplicationSync);
    }

    /**
     * Holder class whose static field is initialized only on the first getSharedInstance call.
     */
    private static class LazyLoader {
        private static final SyncEngine INSTANCE = new SyncEngine();
    }
}
