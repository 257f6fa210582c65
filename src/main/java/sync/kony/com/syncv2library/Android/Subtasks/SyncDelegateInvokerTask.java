/*
 * Task that passes upload or download response metadata for a sync object to SyncEngine and
 * forwards that metadata, batch stats and context to its output. validateInput first unpacks the
 * input context into fields, then runs four checks and throws one InvalidTaskInputException that
 * carries every failure found. execute branches on the DelegateTaskCommand and marks the task
 * Ended, or raises the error when SyncEngine throws OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.Subtasks;

import android.os.Build;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DelegateTaskCommand;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * Task that hands upload or download response metadata of a sync object to the sync engine.
 */
public class SyncDelegateInvokerTask extends Task {
    /**
     * Stays false when the input context lacks this flag, so upload handling is skipped.
     */
    private boolean areThereChangesToUpload = false;

    private ISyncableObject syncObject;

    private List<SDKObject> dataObjects;

    private DownloadResponseMetadata downloadMetadata;

    private UploadResponseMetadata uploadMetadata;

    private String batchContext;

    private SyncBatch downloadStats;

    private SyncBatch uploadStats;

    private DelegateTaskCommand command;

    /**
     * Stays 0 when downloadBatchNumber is absent from the input.
     */
    private int downloadBatchNumber;



    public SyncDelegateInvokerTask() {
        super("DelegateInvokerTask");
    }

    private void unpackInputContext() {
        // This cast sits outside the try, so a value of the wrong type throws ClassCastException
        // out of validateInput.
        command = (DelegateTaskCommand) inputContext.get("DelegateTaskCommand");

        // A failing cast stops the remaining assignments in this block, leaving later fields null;
        // the failure is only logged, and the null checks in validateInput catch it.
        try {
            dataObjects = (List<SDKObject>) inputContext.get("dataObjects");
            syncObject = (ISyncableObject) inputContext.get("SyncObject");
            downloadMetadata = (DownloadResponseMetadata) inputContext.get("downloadResponseMetadata");
            uploadMetadata = (UploadResponseMetadata) inputContext.get("uploadResponseMetadata");
            uploadStats = (SyncBatch)inputContext.get("uploadStats");
            downloadStats = (SyncBatch)inputContext.get("downloadStats");
            batchContext = (String)inputContext.get("batch_context");

            if(inputContext.get("downloadBatchNumber") != null){
                // The cast unboxes, so the stored value must be an Integer.
                downloadBatchNumber = (int)inputContext.get("downloadBatchNumber");
            }
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logWarning(this.getName(), e.toString());
        }

        // Kept in its own try because a missing flag makes the unboxing throw; the other fields
        // are then still set and the flag stays false.
        try {
            areThereChangesToUpload = (boolean) inputContext.get("areThereChangesToUpload");
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logWarning(this.getName(), e.toString());
        }
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        unpackInputContext();

        // Every check runs even after an earlier one fails, so all problems are reported together.
        Exception commandValidateException = validateCommand();
        Exception dataObjectValidateException = validateDataObjects();
        Exception syncObjectValidateException = validateSyncObject();
        Exception metadataValidateExceptions = validateMetadata();

        List<Exception> inputContextValidationExceptions = new ArrayList<>(32);

        if (null != commandValidateException) {
            inputContextValidationExceptions.add(commandValidateException);
        }

        if (null != dataObjectValidateException) {
            inputContextValidationExceptions.add(dataObjectValidateException);
        }

        if (null != syncObjectValidateException) {
            inputContextValidationExceptions.add(syncObjectValidateException);
        }

        if (null != metadataValidateExceptions) {
            inputContextValidationExceptions.add(metadataValidateExceptions);
        }

        if (inputContextValidationExceptions.size() > 0) {
            Exception throwable = new Exception();
            // addSuppressed exists from API 19 (KitKat); on older versions only the last failure
            // is kept, as the cause. If command and syncObject are both missing, newer devices
            // report two suppressed exceptions and older ones only the syncObject failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (Throwable exception : inputContextValidationExceptions) {
                    throwable.addSuppressed(exception);
                }
            } else {
                throwable.initCause(inputContextValidationExceptions.get(inputContextValidationExceptions.size() - 1));
            }

            throw new InvalidTaskInputException(throwable);
        }
    }

    private Exception validateCommand() {
        // The four checks build identical TaskExceptions with code 2906, so only their number
        // shows which inputs failed.
        return null == command ?
                new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError") :
                null;
    }

    private Exception validateDataObjects() {
        return null == dataObjects ?
                new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError") :
                null;
    }

    private Exception validateSyncObject() {
        return null == syncObject ?
                new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError") :
                null;
    }

    private Exception validateMetadata() {
        // Passes when either metadata object is present; it does not check which one the command
        // needs.
        return (null == downloadMetadata && null == uploadMetadata) ?
                new TaskException(this.getName(), this.getID(), 2906, "OfflineObjectsError") :
                null;

    }

    @Override
    public void execute() {
        try {
            // validateInput has already ensured that command is non-null.
            switch (command) {
                case DataUpload:
                    // Upload metadata is applied only when there are changes, but the outputs
                    // below are forwarded in both cases.
                    if (areThereChangesToUpload) {
                        SyncEngine.handleUploadOnSyncObjectWithResponseMetadata(syncObject, dataObjects, uploadMetadata);
                    }

                    outputContext.put("areThereChangesToUpload", areThereChangesToUpload);
                    outputContext.put("uploadResponseMetadata", uploadMetadata);
                    outputContext.put("uploadStats", uploadStats);
                    break;

                case DataDownload:
                    // Download metadata is applied, and the batch context and batch number are
                    // passed on for the next task.
                    SyncEngine.handleDownloadOnSyncObjectWithResponseMetadata(syncObject, downloadMetadata);

                    outputContext.put("downloadResponseMetadata", downloadMetadata);
                    outputContext.put("downloadStats", downloadStats);
                    outputContext.put("batch_context", batchContext);
                    outputContext.put("downloadBatchNumber", downloadBatchNumber);
                    break;

                // Any other command does nothing, and the task still ends normally.
                default:
                    break;
            }

            this.setState(TaskState.Ended);
        } catch (OfflineObjectsException e) {
            this.raiseError(e);
        }
    }
}
