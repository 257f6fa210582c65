/*
 * Runs a wrapped upload task repeatedly, one batch at a time, collecting sync errors and deciding
 * whether a failed batch ends the whole upload. shouldIterate acts only on a valid batch. For such
 * a batch it adds the first SyncUploadTask's errors, then keeps looping while hasMoreRecords is
 * true, unless the batch errored fatally. It also sets isCompleteFailure, which
 * treatErrorAsSuccess reports. Between runs, the shared UploadBatchParams has its batch number
 * raised. Whenever looping stops, the gathered errors are published under uploadErrors.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

public class BatchUploaderTask extends AbstractLoopingTask {
    private final List<HashMap<String, Object>> uploadSyncErrors = new ArrayList<>(32);
    /**
     * isCompleteFailure starts true and changes only in the Ended or fatal branches.
     * doSyncErrorsExist describes only the latest batch.
     */
    private boolean isCompleteFailure = true, doSyncErrorsExist = false;

    protected boolean treatErrorAsSuccess() {
        return !isCompleteFailure;
    }

    public BatchUploaderTask(Task taskToBePerformed) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        super(taskToBePerformed);
    }

    @Override
    protected boolean shouldIterate(TaskState taskState) {
        boolean shouldIterate = false;
        boolean hasMoreRecords = false;

        // A batch that fails either check skips all the logic below and leaves shouldIterate
        // false, so the loop ends.
        if (super.shouldIterate(taskState) && isValidBatch()) {
            accumulateUploadBatchSyncErrors();
            if (doSyncErrorsExist) {
                SyncLogger.getSharedInstance().logDebug("KSBatchUploadertask::shouldIterate", "Ignoring SyncErrors in current batch");
            }

            if (outputContext.containsKey("hasMoreRecords")) {
                hasMoreRecords = (boolean) outputContext.get("hasMoreRecords");
            }

            // A batch that ended normally marks the upload as at least partly successful, then
            // follows hasMoreRecords.
            if (taskState == TaskState.Ended) {
                isCompleteFailure = false;
                shouldIterate = hasMoreRecords;
            } else if (taskState == TaskState.Errored && isBatchFailedWithFatalError()) {
                // A fatal error marks complete failure and stops the loop, even when more records
                // remain.
                isCompleteFailure = true;
                shouldIterate = false;
                SyncLogger.getSharedInstance().logDebug("KSBatchUploadertask::shouldIterate", "Error in the current batch, aborting the sync");
            } else {
                // An errored batch that is not fatal does not change isCompleteFailure, and the
                // loop continues if more records remain.
                shouldIterate = hasMoreRecords;
            }
        }

        // This sits outside the batch checks, so errors are still published when the framework or
        // isValidBatch ends the loop.
        if (!shouldIterate) {
            outputContext.put("uploadErrors", uploadSyncErrors);
        }
        return shouldIterate;
    }

    protected void transformInputContextForNextIteration() {
        if (outputContext.containsKey("uploadBatchParams")) {
            UploadBatchParams params = (UploadBatchParams) outputContext.get("uploadBatchParams");
            // The same params object is changed in place and put back into the input context for
            // the next upload.
            params.setUploadBatchNumber(params.getUploadBatchNumber() + 1);
            inputContext.put("uploadBatchParams", params);
        } else {
            SyncLogger.getSharedInstance().logWarning("KSBatchUploadertask", "The key UploadBatchParams not found in the output context for KSBatchUploadertask");
        }
    }

    private void accumulateUploadBatchSyncErrors() {
        List<Task> subtasks = getSubTasks();
        SyncUploadTask subtaskToBeProcessed;
        // Reset on each call so the flag covers only the current batch.
        doSyncErrorsExist = false;
        for (int i = 0; i < subtasks.size(); i++) {
            Task taskToBePerformed = subtasks.get(i);
            if (taskToBePerformed instanceof SyncUploadTask) {
                subtaskToBeProcessed = (SyncUploadTask) (subtasks.get(i));
                if (subtaskToBeProcessed.getOutputContext().containsKey("uploadBatchErrors")) {
                    List<HashMap<String, Object>> batchErrors = (List<HashMap<String, Object>>) subtaskToBeProcessed.getOutputContext().get("uploadBatchErrors");
                    // An empty error list does not set the flag or add anything.
                    if (batchErrors.size() > 0) {
                        doSyncErrorsExist = true;
                        uploadSyncErrors.addAll(batchErrors);
                    }
                }
                // Only the first SyncUploadTask subtask is examined.
                break;
            }
        }
    }

    private boolean isValidBatch() {
        if (outputContext.containsKey("uploadStats")) {
            SyncBatch syncBatch = (SyncBatch) outputContext.get("uploadStats");
            // The first batch always counts as valid; later batches need records. For example,
            // batch 1 with 0 records is valid, but batch 3 with 0 records ends the loop.
            return syncBatch.getBatchNumber() == 1 || syncBatch.getNumberOfRecords() != 0;
        } else {
            return false;
        }
    }

    private boolean isBatchFailedWithFatalError() {
        boolean result = false;
        List<Task> subtasks = getSubTasks();

        for (int i = 0; i < subtasks.size(); i++) {
            Task taskToBePerformed = subtasks.get(i);
            if (taskToBePerformed instanceof SyncUploadTask) {
                // Only the first entry of the subtask's ErrorContext list decides the outcome.
                List<Object> arrErr = (List<Object>) taskToBePerformed.getErrorContext().get("ErrorContext");
                if (arrErr.size() > 0 && arrErr.get(0) instanceof NetworkException) {
                    NetworkException err = (NetworkException) arrErr.get(0);
                    // A network error is fatal except code 2038 in a batch that also produced sync
                    // errors. So 2038 with sync errors gives false, 2038 alone gives true, and any
                    // other code gives true.
                    result = !(doSyncErrorsExist && err.getErrorCode() == 2038);
                    break;
                }
                // An empty list or a non-network first error is treated as not fatal.
                result = false;
                break;
            }
        }
        return result;
    }
}
