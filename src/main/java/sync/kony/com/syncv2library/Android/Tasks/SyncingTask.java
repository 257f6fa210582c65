/*
 * Assembles a full sync for one object. It creates stats stamped with the start time and posts a
 * session-started notification. It then uses the sync options and setup to choose which subtasks
 * to add: upload-cache processing, a looping upload and a looping download. The chosen subtasks
 * are chained in that fixed order, so each waits for the one before it. Runtime failures during
 * construction are rethrown as OfflineObjectsException 2906.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import android.content.Context;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncStats;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class SyncingTask extends Task {
    /**
     * These three flags are decided in populateTaskStructureFlags and read by both setup methods.
     * They must be set before setupSubTasks runs.
     */
    private boolean isDownloadEnabled = false;
    private boolean isUploadEnabled = false;
    private boolean isUploadCacheEnabled = false;
    private ISyncableObject syncObject;
    private ICompletionHandler completionHandler;
    private BatchUploaderTask uploadTask;
    private BatchDownloaderTask downloadTask;
    private UploadCacheProcessingTask cacheProcessingTask;

    public SyncingTask(ISyncableObject syncObject, Map<String, Object> syncOptions) throws OfflineObjectsException {
        super("SyncTask");
        try {
            this.syncObject = syncObject;
            Stats stats = new Stats();
            stats.setSyncStats(new SyncStats());
            // The start time is taken when the task is constructed, before any subtask runs.
            stats.getSyncStats().setStartTime(System.currentTimeMillis());

            KSApplicationObject ksAppObject = KSApplicationObject.getInstance();
            Context applicationContext = ksAppObject.getApplicationContext();
            // This replaces any existing input context with a new map holding only the sync object
            // and stats.
            this.setInputContext(new HashMap<String, Object>() {{
                put("SyncObject", syncObject);
                put("syncStats", stats);
            }});
            ((Stats) this.getInputContext().get("syncStats")).getSyncStats().setName(syncObject.getFullyQualifiedName());

            // The started notification is sent before subtasks are built, so it goes out even if
            // setup then fails.
            SyncUtils.postSyncSessionStartEventNotification(syncObject, SyncSessionPhase.Sync, SyncSessionState.Started, stats);
            // The Android context is added only when the application object returns one.
            if (null != applicationContext) {
                this.inputContext.put("context", applicationContext);
            }
            populateTaskStructureFlags(syncOptions);
            setupSubTasks();
        } catch (RuntimeException errorToBeThrown) {
            errorToBeThrown.printStackTrace();
            throw new OfflineObjectsException(2906, "OfflineObjectsError", "Error setting up syncing task", errorToBeThrown);
        }
    }

    private void populateTaskStructureFlags(Map<String, Object> syncOptions) {
        // Any value other than the three known ones enables neither upload nor download. For
        // example, "foo" leaves both false, so at most the cache task is added.
        if (syncOptions.containsKey("syncType")) {
            if ("uploadOnly".equals(syncOptions.get("syncType"))) {
                isUploadEnabled = true;
            } else if ("downloadOnly".equals(syncOptions.get("syncType"))) {
                isDownloadEnabled = true;
            } else if ("fullSync".equals(syncOptions.get("syncType"))) {
                isUploadEnabled = true;
                isDownloadEnabled = true;
            }
        } else {
            // With no syncType key, a full sync is performed.
            isDownloadEnabled = true;
            isUploadEnabled = true;
        }
        // Cache processing is decided by setup for this object, independent of syncType.
        isUploadCacheEnabled = SetupManager.getSharedInstance().isUploadCacheEnabledForSyncObject(syncObject);
    }

    private void setupSubTasks() throws OfflineObjectsException {
        try {
            // Subtasks are created in the same order that setUpTaskDependencies chains them.
            if (isUploadCacheEnabled) {
                cacheProcessingTask = new UploadCacheProcessingTask(syncObject);
                addSubTask(cacheProcessingTask);
            }
            if (isUploadEnabled) {
                uploadTask = new BatchUploaderTask(new SyncUploadTask(syncObject));
                addSubTask(uploadTask);
            }
            if (isDownloadEnabled) {
                downloadTask = new BatchDownloaderTask(new SyncDownloadTask(syncObject));
                addSubTask(downloadTask);
            }
            setUpTaskDependencies();

        } catch (TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException | InvalidSubtaskException | CyclicDependencyException | RuntimeException e) {
            // RuntimeExceptions are wrapped here too, so construction surfaces only
            // OfflineObjectsException.
            throw new OfflineObjectsException(2906, "OfflineObjectsError", "Invalid value for parameters while setting up tasks", e);
        }
    }

    private void setUpTaskDependencies() throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        List<Task> subTasks = new ArrayList<>();
        if (isUploadCacheEnabled) {
            subTasks.add(cacheProcessingTask);
        }
        if (isUploadEnabled) {
            subTasks.add(uploadTask);
        }
        if (isDownloadEnabled) {
            subTasks.add(downloadTask);
        }

        // Each task depends on its predecessor in the list. For example, cache plus download gives
        // one link, cache to download, while a single task gets no links.
        for (int i = 1; i < subTasks.size(); i++) {
            addDependencyBetween(subTasks.get(i - 1), subTasks.get(i));
        }
    }

    /**
     * Only unpacks the completion handler; no checks are made here.
     */
    public void validateInput() {
        unpackInputContext();
    }

    private void unpackInputContext() {
        completionHandler = (ICompletionHandler) getInputContext().get("completionHandler");
    }
}
