/*
 * When the input context sets "areThereChangesToUpload", execute asks the sync object to persist
 * the server's upload response. It then records how long that took in the batch's stats and posts
 * the upload-ended event. Last, it either raises the error it caught or ends the task. Only
 * "SyncObject" is required, and validateInput checks it; "uploadStats" and "syncStats" are
 * optional.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Task which commits an uploaded batch into the local database: the records the server accepted
 * leave the history (see the sync object's persistUpdatesFromUploadResponse).
 */
public class UploadChangesCommitterTask extends Task {

    public UploadChangesCommitterTask() {
        super("UploadChangesCommitterTask");
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // Only the sync object is checked, because execute skips the stats step when either stats
        // entry is missing.
        if (this.inputContext.get("SyncObject") == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError"));
        }
    }

    @Override
    public void execute() {
        ISyncableObject syncObject = (ISyncableObject) this.inputContext.get("SyncObject");
        SyncBatch uploadStats = (SyncBatch) this.inputContext.get("uploadStats");
        Stats stats = (Stats) this.inputContext.get("syncStats");
        // Timing starts before the flag check, so a batch with nothing to upload still records a
        // persistence time close to zero.
        long persistStartTime = System.currentTimeMillis();
        OfflineObjectsException error = null;
        try {
            // Boolean.TRUE.equals treats a missing, null or non-Boolean flag as false, so
            // persistence is skipped.
            if (Boolean.TRUE.equals(this.inputContext.get("areThereChangesToUpload"))) {
                syncObject.persistUpdatesFromUploadResponse();
            }
        } catch (OfflineObjectsException e) {
            // The error is held rather than raised at once, so a failed batch still gets its stats
            // and its end event.
            error = e;
        }
        // The batch is added to the session stats only when both objects are present; otherwise no
        // time is recorded.
        if (stats != null && uploadStats != null) {
            StatsUtils.setDataPersistenceTimeForGivenBatch(uploadStats, KNYPerformanceUtils.getElapsedTime(persistStartTime));
            stats.getSyncStats().addUploadBatchStats(uploadStats);
        }
        // The end event goes out before the task ends, which may end the whole sync session.
        SyncUtils.postUploadEndEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.Ended, stats);
        if (error != null) {
            this.raiseError(error);
        } else {
            this.setState(TaskState.Ended);
        }
    }
}
