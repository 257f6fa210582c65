/*
 * Builds one upload pass for a syncable object as three chained subtasks: send client changes,
 * invoke the sync delegate, then commit the upload. Each subtask depends on the previous one. The
 * input context holds the sync object and an UploadBatchParams built from it. BatchUploaderTask
 * later changes that same params object in place to move to the next batch. Framework setup
 * exceptions are wrapped as OfflineObjectsException 2906.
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
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Subtasks.SyncDelegateInvokerTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks.ClientChangeUploaderTask;
import sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks.UploadChangesCommitterTask;

public class SyncUploadTask extends Task {
    public SyncUploadTask(ISyncableObject syncObject) throws OfflineObjectsException {
        super("SyncUploadTask");
        try {
            getInputContext().put("SyncObject", syncObject);
            // This params object is shared across iterations. BatchUploaderTask raises its batch
            // number and puts it back rather than creating a new one.
            getInputContext().put("uploadBatchParams", new UploadBatchParams(syncObject));
            setupSubTasks();
        } catch (TaskAlreadyStartedException | TooManySubTasksException | CyclicParentChildHierarchyException | InvalidSubtaskException | CyclicDependencyException errorToBeThrown) {
            // The framework exception is kept as the cause so the setup failure can be traced.
            throw new OfflineObjectsException(2906, "OfflineObjectsError", "Invalid value for parameters while setting up tasks", errorToBeThrown);
        }
    }

    private void setupSubTasks() throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException, CyclicDependencyException {
        ClientChangeUploaderTask uploadChangesTask = new ClientChangeUploaderTask();

        SyncDelegateInvokerTask uploadDelegateInvokerTask = new SyncDelegateInvokerTask();
        UploadChangesCommitterTask commitSyncUploadTxnTask = new UploadChangesCommitterTask();

        // The subtasks are registered first, because dependencies are declared only between added
        // subtasks.
        addSubTasks(Arrays.asList(uploadChangesTask, uploadDelegateInvokerTask, commitSyncUploadTxnTask));

        // These links force the order uploader, delegate invoker, committer.
        addDependencyBetween(uploadChangesTask, uploadDelegateInvokerTask);
        addDependencyBetween(uploadDelegateInvokerTask, commitSyncUploadTxnTask);
    }
}
