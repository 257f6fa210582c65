/*
 * Builds one download pass for a syncable object as a chain of three subtasks: fetch delta
 * changes, invoke the sync delegate, then commit the downloaded changes. Each subtask depends on
 * the one before it. The input context starts with the sync object and batch number 1, which
 * BatchDownloaderTask raises between iterations. Any framework setup exception is wrapped as
 * OfflineObjectsException 2906, so callers handle a single type.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.Arrays;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Subtasks.SyncDelegateInvokerTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks.DeltaChangesDownloaderTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks.DownloadChangesCommitterTask;

public class SyncDownloadTask extends Task {
    public SyncDownloadTask(ISyncableObject syncObject) throws OfflineObjectsException {
        super("SyncDownloadTask");
        try {
            getInputContext().put("SyncObject", syncObject);
            // Batch numbering starts at 1, and the looping wrapper raises it for each later batch.
            getInputContext().put("downloadBatchNumber", 1);
            setupSubtasks();
        } catch (TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException | InvalidSubtaskException | CyclicDependencyException errorToBeThrown) {
            // The original framework exception is kept as the cause, so the specific setup failure
            // stays visible.
            throw new OfflineObjectsException(2906, "OfflineObjectsError", "Invalid value for parameters while setting up tasks", errorToBeThrown);
        }
    }

    private void setupSubtasks() throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException, CyclicDependencyException {
        DeltaChangesDownloaderTask generateDownloadRequestTask = new DeltaChangesDownloaderTask();

        SyncDelegateInvokerTask downloadDelegateInvokerTask = new SyncDelegateInvokerTask();


        DownloadChangesCommitterTask commitSyncDownloadTxnTask = new DownloadChangesCommitterTask();

        // The subtasks must be added before dependencies between them are declared.
        addSubTasks(Arrays.asList(generateDownloadRequestTask, downloadDelegateInvokerTask, commitSyncDownloadTxnTask));

        // These two links give the strict order downloader, delegate invoker, committer.
        addDependencyBetween(generateDownloadRequestTask, downloadDelegateInvokerTask);
        addDependencyBetween(downloadDelegateInvokerTask, commitSyncDownloadTxnTask);
    }
}
