/*
 * Runs a wrapped download task repeatedly, one batch at a time, and collects the sync errors from
 * each batch. After each run, shouldIterate takes the errors from the first SyncDownloadTask
 * subtask. It then loops again only if the batch did not error and the output context reports
 * hasMoreRecords. Between runs, transformInputContextForNextIteration moves the batch number and
 * batch_context forward, and raises an error if no batch_context was produced. When the loop
 * stops, every gathered error is published under downloadErrors.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public class BatchDownloaderTask extends AbstractLoopingTask {
    private final String TAG = BatchDownloaderTask.class.getName();
    private final static String DOWNLOAD_ERRORS_KEY = "downloadErrors";
    /**
     * Holds errors from every iteration. Nothing in this class clears it, so it grows across all
     * batches of one run.
     */
    private final List<HashMap<String, Object>> downloadSyncErrors = new ArrayList<>(32);

    /**
     * Always false here, unlike the uploader, which derives this from the outcome of its batches.
     */
    protected boolean treatErrorAsSuccess() {
        return false;
    }

    public BatchDownloaderTask(Task taskToBePerformed) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        super(taskToBePerformed);
    }

    protected boolean shouldIterate(TaskState taskState) {

        boolean shouldIterate = super.shouldIterate(taskState);
        if (shouldIterate) {
            boolean hasMoreRecords = false;
            // Errors are gathered before the state is checked, so an errored batch still adds its
            // errors to the final list.
            accumulateDownloadBatchSyncErrors();

            // An errored batch leaves hasMoreRecords false, which ends the loop and publishes the
            // errors.
            if (taskState == TaskState.Errored) {
                SyncLogger.getSharedInstance().logDebug("BatchDownloaderTask::shouldIterate", "Previous batch errored, terminating the current download batch");
            } else if (outputContext.containsKey("hasMoreRecords")) {
                hasMoreRecords = (boolean) outputContext.get("hasMoreRecords");
            }
            // The list is published once, only when looping stops. For example, batches reporting
            // true, true, false publish once after the third batch, with the errors of all three.
            if (!hasMoreRecords) {
                outputContext.put(DOWNLOAD_ERRORS_KEY, downloadSyncErrors);
            }
            return hasMoreRecords;
        }

        return false;
    }

    protected void transformInputContextForNextIteration() {
        if (outputContext.containsKey("downloadBatchNumber")) {
            // The next batch number is the previous output plus one. SyncDownloadTask starts at 1,
            // so the second run receives 2.
            inputContext.put("downloadBatchNumber", (int) outputContext.get("downloadBatchNumber") + 1);
        }
        if (outputContext.containsKey("batch_context")) {
            inputContext.put("batch_context", outputContext.get("batch_context"));
            SyncLogger.getSharedInstance().logDebug(TAG + " BATCH_CONTEXT: ", (String) inputContext.get("batch_context"));
        } else {
            // Without a batch_context the next request cannot be built, so error 2404 is raised
            // instead.
            raiseError(new OfflineObjectsException(2404, "OfflineObjectsError", "No delta context found while creating download request for the given object service"));
        }
    }

    private void accumulateDownloadBatchSyncErrors() {
        List<Task> subtasks = getSubTasks();
        SyncDownloadTask syncDownloadTask;

        // Only the first SyncDownloadTask found is read. The break ends the scan even when that
        // task has no downloadBatchErrors.
        for (int i = 0; i < subtasks.size(); i++) {
            Task taskToBePerformed = subtasks.get(i);
            if (taskToBePerformed instanceof SyncDownloadTask) {
                syncDownloadTask = (SyncDownloadTask) (subtasks.get(i));
                if (syncDownloadTask.getOutputContext().containsKey("downloadBatchErrors")) {
                    downloadSyncErrors.addAll((List<HashMap<String, Object>>) syncDownloadTask.getOutputContext().get("downloadBatchErrors"));
                }
                break;
            }
        }
    }
}
