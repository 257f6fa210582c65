/*
 * Saves one downloaded batch to local storage through the sync object and closes the batch's
 * bookkeeping. It reads the metadata, stats, batch number and batch context under the key names
 * the downloader task writes. execute copies the batch number, batch context and more-records flag
 * to its output, applies any preserveBatchContext option, and persists. It then records the
 * persisting time, and it posts the download end event when saving failed or no more batches
 * remain.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;

import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Task which commits the downloaded data into the local database
 *
 */
public class DownloadChangesCommitterTask extends Task {
    private final String TAG = DownloadChangesCommitterTask.class.getName();
    /**
     * These fields are set only by unpackInputs, which runs inside validateInput, so execute
     * relies on validateInput having run first.
     */
    private ISyncableObject syncObject;

    private DownloadResponseMetadata downloadResponseMetadata;

    private SyncBatch downloadStats;
    private Stats stats;

    public DownloadChangesCommitterTask() {
        super("DownloadChangesCommitterTask");
    }

    private void unpackInputs() {
        this.syncObject = (ISyncableObject) this.inputContext.get("SyncObject");
        this.downloadResponseMetadata = (DownloadResponseMetadata) this.inputContext.get("downloadResponseMetadata");
        this.downloadStats = (SyncBatch) this.inputContext.get("downloadStats");
        this.stats = (Stats) this.inputContext.get("syncStats");
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        unpackInputs();

        if (syncObject == null) {
            InvalidTaskInputException exception = new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906,
                            "OfflineObjectsError"));
            throw exception;
        }

        // Metadata is required because execute reads it without a null check; the two stats inputs
        // are optional.
        if (downloadResponseMetadata == null) {
            InvalidTaskInputException exception = new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906,
                            "OfflineObjectsError"));
            throw exception;
        }
    }

    /**
     * The try block writes the pass-through values first, so they reach the output even if
     * persisting fails.
     */
    @Override
    public void execute() {
        long persistDownloadChangesStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance(
                "PersistingDownloadedData",
                "Started");
        boolean persisted = false;
        try {
            SyncContext syncContext = downloadResponseMetadata.getSyncContext();
            this.outputContext.put("downloadBatchNumber",
                    this.inputContext.get("downloadBatchNumber"));
            this.outputContext.put("batch_context",
                    this.inputContext.get("batch_context"));
            this.outputContext.put("hasMoreRecords", downloadResponseMetadata.getHasMoreRecords());
            Map<String, Object> syncOptionsDownload = (Map<String, Object>) this.inputContext.get("syncOptions");
            // The flag is applied only when the metadata has a sync context and the options both
            // exist and contain the key.
            if (syncContext != null && syncOptionsDownload != null && syncOptionsDownload.containsKey("preserveBatchContext")) {
                syncContext.setBatchContextFlag((Boolean) syncOptionsDownload.get("preserveBatchContext"));
            }
            syncObject.persistDownloadChangesWithDeltaContext(syncContext);
            // Set only after persisting returns normally, so it decides both the end event and the
            // Ended state.
            persisted = true;
        }
        catch (OfflineObjectsException olException) {
            this.raiseError(olException);
        }
        finally {
            long persistDownloadChangesEndTime = KNYPerformanceUtils
                    .getElapsedTime(persistDownloadChangesStartTime);
            SyncLogger.getSharedInstance().logPerformance(
                    "PersistingDownloadedData",
                    persistDownloadChangesEndTime + " ms");
            // The batch's stats are added to the session totals only when session stats were
            // supplied.
            if (stats != null) {
                StatsUtils.setDataPersistenceTimeForGivenBatch(downloadStats,
                        persistDownloadChangesEndTime);
                this.stats.getSyncStats().addDownloadBatchStats(this.downloadStats);
            }

            // For example, a saved batch whose metadata says more records remain posts no end
            // event because another batch is expected, while a failed save or a final batch posts
            // it.
            if (!persisted || !downloadResponseMetadata.getHasMoreRecords()) {
                SyncLogger.getSharedInstance().logInfo(TAG,
                        "Number of batches downloaded for " + syncObject.getFullyQualifiedName() + " are: " + this.inputContext.get("downloadBatchNumber"));
                SyncUtils.postDownloadEndEventNotification(this.syncObject, SyncSessionPhase.Download,
                        SyncSessionState.Ended, this.stats);
            }
        }
        // Ends after the batch's stats and end event, since ending may end the whole session.
        if (persisted) {
            this.setState(TaskState.Ended);
        }
    }

}
