/*
 * Keeps an in-memory map from blob ID to DownloadRecord alongside the persistent blob store rows.
 * createTask fills the map, and every later call on a blob ID looks it up there first, so a blob
 * whose record was not created in this instance, or was cleared since, fails with 5003 even if its
 * row exists. The public operations are synchronized on the singleton and report through the
 * handler rather than by return values. startDownloadTask subscribes the manager to its
 * DownloadTask, and taskEventReceived turns the task's end or error into the row's final state and
 * a call to onDownloadComplete. Pause, stop, delete and clear detach the task before cancelling
 * it, and taskEventReceived drops events from any task that is no longer the record's current one.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.task.DownloadTask;
import com.wellato.binarydatamanager.util.FileHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads the binaries of synced records. A record's binary column is linked through its
 * blobref_&lt;column&gt; value to a row of konysyncBLOBSTOREMANAGER (state, size, localPath), which
 * DownloadTaskUtil keeps; the database is the one named by entityName. createTask links the row
 * and remembers where to download from (the context's "URL" and "Headers"); startDownload,
 * pauseDownload, resumeDownload and stopDownload drive a DownloadTask for it, and the row's state
 * follows (started, paused, errored, file available). Results go to the BinaryDataHandler given
 * with each call.
 */
public class BinaryDataManager implements ITaskListener {

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization makes that creation happen only once across threads.
     */
    private static class SingletonHelper {
        private static final BinaryDataManager INSTANCE = new BinaryDataManager();
    }

    /**
     * What createTask learned about a blob, and its running download if any.
     */
    private static class DownloadRecord {
        /**
         * The entityName given to createTask; every DownloadTaskUtil call for this blob uses it as
         * the database name.
         */
        String databaseName;
        String url;
        HashMap<String, String> headers = new HashMap<>();
        /**
         * The caller's taskContext map from createTask, handed back unchanged on a successful
         * completion or cancellation.
         */
        HashMap<String, Object> context;
        /**
         * Non-null only while a download runs; cancelTask and taskEventReceived set it back to
         * null, and startDownloadTask refuses to start while it is set.
         */
        DownloadTask task;
        /**
         * The handler from the latest start or resume; taskEventReceived reports the outcome to
         * it, not to the handler of createTask.
         */
        BinaryDataHandler handler;
    }

    /**
     * Must be set before any other call: DownloadTaskUtil receives it and getFilePath dereferences
     * it, so a null context makes a fresh start fail with 6002.
     */
    private Context context;

    /**
     * Keyed by blob ID. Calling createTask again for the same blob replaces its record.
     */
    private final HashMap<String, DownloadRecord> downloads = new HashMap<>();

    private BinaryDataManager() {
    }

    public static BinaryDataManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void createTask(String entityName, String tableName, String binaryColumnName,
                                        HashMap<String, String> primaryKeys, HashMap<String, Object> taskContext,
                                        BinaryDataHandler handler) {
        try {
            // The URL must be a non-empty String; a missing key, another type or "" all give 6005
            // with no blob ID.
            Object url = taskContext.get(BinaryDataManagerConstants.URL);
            if (!(url instanceof String) || ((String) url).isEmpty()) {
                throw new BinaryDataException(6005, "Missing server url", null);
            }
            // Returns the blob ID linked to the record's binary column, or null when no record
            // matches the primary keys, which gives 5004.
            String blobId = DownloadTaskUtil.checkAndCreateDownloadTask(context, entityName, tableName, binaryColumnName, primaryKeys);
            if (blobId == null) {
                throw new BinaryDataException(5004, "Binary record doesn't exist for the given primary keys ", null);
            }
            DownloadRecord record = new DownloadRecord();
            record.databaseName = entityName;
            record.url = (String) url;
            // Headers are copied only when the value is a Map, and its values are taken to be
            // strings; any other value leaves the header map empty.
            if (taskContext.get(BinaryDataManagerConstants.HEADERS) instanceof Map) {
                record.headers.putAll((Map<String, String>) taskContext.get(BinaryDataManagerConstants.HEADERS));
            }
            record.context = taskContext;
            downloads.put(blobId, record);
            BinaryLogger.logDebug("[BinaryDataManager createTask] created download task " + blobId);
            handler.onCreateTask(blobId, true, taskContext);
        } catch (BinaryDataException e) {
            handler.onCreateTask(e.getBlobId(), false, getErrorContext(e));
        }
    }

    public synchronized void startDownload(String blobId, BinaryDataHandler handler) {
        startDownloadTask(blobId, handler, false);
    }

    public synchronized void resumeDownload(String blobId, BinaryDataHandler handler) {
        startDownloadTask(blobId, handler, true);
    }

    /**
     * Resuming continues from the bytes already in the file; only a paused download can be
     * resumed.
     */
    private void startDownloadTask(String blobId, BinaryDataHandler handler, boolean resume) {
        try {
            DownloadRecord record = getRecord(blobId);
            if (record.task != null) {
                throw new BinaryDataException(5006, "Download Task is already started! ", blobId);
            }
            HashMap<String, String> metadata = DownloadTaskUtil.getMetadataForBinaryDownload(context, record.databaseName, blobId);
            // The state is stored as text. A missing STATE becomes "null", which makes parseInt
            // throw; the catch below reports that as 6002.
            int state = Integer.parseInt(String.valueOf(metadata.get(BinaryDataManagerConstants.STATE)));
            // Resume is allowed only from paused. A fresh start is allowed from not started or
            // errored, so an errored download restarts from byte 0.
            if (resume ? state != BinaryDataManagerConstants.DOWNLOAD_PAUSED
                    : state != BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED && state != BinaryDataManagerConstants.DOWNLOAD_ERRORED) {
                throw new BinaryDataException(5001, "Binary record is in invalid state to perform the operation "
                        + BinaryDataManagerConstants.states.get(state), blobId);
            }
            // Resume reuses the path stored for the row. A fresh start always uses
            // dataDir/downloads/<blobId>.
            String filePath = resume ? metadata.get(BinaryDataManagerConstants.FILE_PATH) : getFilePath(blobId);
            long downloaded = 0;
            if (resume) {
                // The bytes already on disk become the start offset. For example, a 3000-byte
                // partial file makes DownloadTask's first request start at byte 3000.
                downloaded = new FileHandler(filePath).getFileSize();
            } else {
                // A fresh start removes any leftover file, so the new download does not build on
                // old bytes.
                new FileHandler(filePath).deleteFile();
            }

            HashMap<String, String> columns = new HashMap<>();
            // The row is marked started with its path before the task runs, so pause and stop find
            // a started row.
            columns.put(BinaryDataManagerConstants.STATE, String.valueOf(BinaryDataManagerConstants.DOWNLOAD_STARTED));
            columns.put(BinaryDataManagerConstants.LOCAL_PATH, filePath);
            DownloadTaskUtil.updateBinaryMetadata(context, record.databaseName, blobId, columns);

            DownloadTask task = new DownloadTask(blobId);
            // Keys read by DownloadTask.unpackInputContext. No BinaryDownloadCallbacks is given,
            // so this download reports no per-chunk progress; only its end or error arrives,
            // through taskEventReceived.
            task.getInputContext().put("URL", record.url);
            task.getInputContext().put("headers", record.headers);
            task.getInputContext().put("BlobID", blobId);
            task.getInputContext().put("FilePath", filePath);
            task.getInputContext().put("Streaming", false);
            // DownloadTask does not read these three keys itself; its whole input context goes to
            // CommonUtils.getNetworkOptions.
            task.getInputContext().put("OnlineDownloadTask", false);
            task.getInputContext().put("TotalBytesDownloaded", downloaded);
            task.getInputContext().put("applicationContext", context);
            task.getInputContext().put("disableIntegrityCheck", true);
            // The task and handler are stored before subscribing and starting. An event from
            // another thread waits on this lock until this call returns and then finds record.task
            // matching. An event raised on this thread re-enters the lock and finds the same.
            record.task = task;
            record.handler = handler;
            task.subscribeForTaskUpdates(this);
            task.start();
        } catch (Exception e) {
            // The failure is reported as a completion, with the blob ID placed in the error
            // context.
            handler.onDownloadComplete(blobId, false, null, getErrorContext(asBinaryDataException(e, blobId)));
        }
    }

    /**
     * Stops the running download and keeps what was written, so resumeDownload can go on from
     * there.
     */
    public synchronized void pauseDownload(String blobId, BinaryDataHandler handler) {
        try {
            DownloadRecord record = getRecord(blobId);
            // Pausing needs a running task; a paused or never-started record gives 5001.
            if (record.task == null) {
                throw new BinaryDataException(5001, "Binary record is in invalid state to perform the operation "
                        + "Download not started", blobId);
            }
            // The bytes written so far stay on disk, so resumeDownload can continue from the
            // file's size.
            cancelTask(record);
            HashMap<String, String> columns = new HashMap<>();
            columns.put(BinaryDataManagerConstants.STATE, String.valueOf(BinaryDataManagerConstants.DOWNLOAD_PAUSED));
            DownloadTaskUtil.updateBinaryMetadata(context, record.databaseName, blobId, columns);
            HashMap<String, String> metadata = DownloadTaskUtil.getMetadataForBinaryDownload(context, record.databaseName, blobId);
            HashMap<String, Object> output = new HashMap<>();
            // The byte count comes from the metadata DownloadTaskUtil returns after the state
            // update.
            output.put(BinaryDataManagerConstants.TOTAL_BYTES_DOWNLOADED, metadata.get(BinaryDataManagerConstants.TOTAL_BYTES_DOWNLOADED));
            handler.onDownloadPaused(blobId, true, output, null);
        } catch (Exception e) {
            handler.onDownloadPaused(blobId, false, null, getErrorContext(asBinaryDataException(e, blobId)));
        }
    }

    /**
     * Stops the download, deletes what was written and puts the record back to "not started".
     */
    public synchronized void stopDownload(String blobId, BinaryDataHandler handler) {
        try {
            DownloadRecord record = getRecord(blobId);
            HashMap<String, String> metadata = DownloadTaskUtil.getMetadataForBinaryDownload(context, record.databaseName, blobId);
            int state = Integer.parseInt(String.valueOf(metadata.get(BinaryDataManagerConstants.STATE)));
            // Stop is allowed while a task runs, or on a paused row with no task; any other case
            // gives 5001.
            if (record.task == null && state != BinaryDataManagerConstants.DOWNLOAD_PAUSED) {
                throw new BinaryDataException(5001, "Binary record is in invalid state to perform the operation "
                        + BinaryDataManagerConstants.states.get(state), blobId);
            }
            cancelTask(record);
            // Deletes the file at the row's stored path, including a partial file left by a pause.
            new FileHandler(metadata.get(BinaryDataManagerConstants.FILE_PATH)).deleteFile();
            HashMap<String, String> columns = new HashMap<>();
            columns.put(BinaryDataManagerConstants.STATE, String.valueOf(BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED));
            // The record stays in the map and the row goes back to not started, so startDownload
            // can run again without a new createTask.
            columns.put(BinaryDataManagerConstants.LOCAL_PATH, "");
            DownloadTaskUtil.updateBinaryMetadata(context, record.databaseName, blobId, columns);
            handler.onDownloadCancelled(blobId, true, record.context);
        } catch (Exception e) {
            handler.onDownloadCancelled(blobId, false, getErrorContext(asBinaryDataException(e, blobId)));
        }
    }

    public synchronized void getBinaryDataFilePath(String entityName, String tableName, String binaryColumnName,
                                                   HashMap<String, String> primaryKeys, BinaryDataHandler handler) {
        try {
            String filePath = DownloadTaskUtil.getFilePathForBinary(context, entityName, tableName, binaryColumnName, primaryKeys);
            handler.onFilePathReceived(true, filePath, null);
        } catch (Exception e) {
            handler.onFilePathReceived(false, null, getErrorContext(asBinaryDataException(e, null)));
        }
    }

    public synchronized void deleteBinaryObject(String entityName, String tableName, String binaryColumnName,
                                                HashMap<String, String> primaryKeys, HashMap<String, Object> options,
                                                BinaryDataHandler handler) {
        try {
            HashMap<String, Object> result = DownloadTaskUtil.checkAndDeleteBinaryObject(context, entityName, tableName, binaryColumnName, primaryKeys, options);
            // The record is found by the BLOB_ID that the deletion returns. If that entry is
            // missing, the lookup key is the text "null" and no record is removed.
            DownloadRecord record = downloads.remove(String.valueOf(result.get(BinaryDataManagerConstants.BLOB_ID)));
            if (record != null) {
                // Any running download of the deleted blob is cancelled after the row is handled.
                cancelTask(record);
            }
            handler.onBinaryDeleteComplete(true, result, null);
        } catch (Exception e) {
            handler.onBinaryDeleteComplete(false, null, getErrorContext(asBinaryDataException(e, null)));
        }
    }

    /**
     * Cancels the running downloads, leaving their records paused, and forgets every task.
     */
    public synchronized void clearBinaryDataManagerState() {
        for (Map.Entry<String, DownloadRecord> entry : downloads.entrySet()) {
            DownloadRecord record = entry.getValue();
            // Read before cancelTask, which clears record.task. Only rows with a running task are
            // moved to paused; idle rows keep their state.
            boolean running = record.task != null;
            cancelTask(record);
            // A row left paused can go on after clearing, through createTask followed by
            // resumeDownload, which accepts the paused state.
            if (running) {
                HashMap<String, String> columns = new HashMap<>();
                columns.put(BinaryDataManagerConstants.STATE, String.valueOf(BinaryDataManagerConstants.DOWNLOAD_PAUSED));
                // A failed row update is only logged, so the loop finishes and the map is still
                // cleared.
                try {
                    DownloadTaskUtil.updateBinaryMetadata(context, record.databaseName, entry.getKey(), columns);
                } catch (Exception e) {
                    BinaryLogger.logWarning("[BinaryDataManager] download state could not be updated : " + e);
                }
            }
        }
        downloads.clear();
    }

    @Override
    public void taskEventReceived(TaskEvent taskEvent) {
        TaskState state = taskEvent.getCurrentTaskState();
        // Only a DownloadTask's Ended or Errored event is handled; progress and other states are
        // ignored.
        if (!(taskEvent.getEventSourceTask() instanceof DownloadTask)
                || (state != TaskState.Ended && state != TaskState.Errored)) {
            return;
        }
        DownloadTask task = (DownloadTask) taskEvent.getEventSourceTask();
        // Unsubscribes first, so no further events from this task are handled.
        task.unsubscribeForTaskUpdates(this);
        // The blob ID comes from the "BlobID" key that startDownloadTask put into the task's input
        // context.
        String blobId = String.valueOf(taskEvent.getInputContext().get("BlobID"));
        DownloadRecord record;
        BinaryDataHandler handler;
        synchronized (this) {
            record = downloads.get(blobId);
            // Drops stale events, whose record was deleted or cleared or now holds a different
            // task, so an old task cannot overwrite a newer download's state.
            if (record == null || record.task != task) {
                return;
            }
            // Cleared under the lock so that startDownload can run again. The database update and
            // handler call below run outside the lock, and other calls may run meanwhile.
            record.task = null;
            handler = record.handler;
        }
        String filePath = String.valueOf(taskEvent.getInputContext().get("FilePath"));
        HashMap<String, String> columns = new HashMap<>();
        try {
            if (state == TaskState.Ended) {
                columns.put(BinaryDataManagerConstants.STATE, String.valueOf(BinaryDataManagerConstants.FILE_AVAILABLE));
                // SIZE is the length of the finished file on disk, measured at the time of this
                // event.
                columns.put(BinaryDataManagerConstants.SIZE, String.valueOf(new FileHandler(filePath).getFileSize()));
                DownloadTaskUtil.updateBinaryMetadata(context, record.databaseName, blobId, columns);
                handler.onDownloadComplete(blobId, true, filePath, record.context);
            } else {
                BinaryDataException error = new BinaryDataException(6002, "Download operation of binary failed ", blobId);
                // Throwables the task listed under "ErrorContext" are attached as inner exceptions
                // of the 6002 error.
                List<Throwable> errors = (List<Throwable>) taskEvent.getErrorContext().get("ErrorContext");
                if (errors != null) {
                    for (Throwable throwable : errors) {
                        error.addInnerException(throwable);
                    }
                }
                columns.put(BinaryDataManagerConstants.STATE, String.valueOf(BinaryDataManagerConstants.DOWNLOAD_ERRORED));
                DownloadTaskUtil.updateBinaryMetadata(context, record.databaseName, blobId, columns);
                handler.onDownloadComplete(blobId, false, null, getErrorContext(error));
            }
        } catch (BinaryDataException e) {
            handler.onDownloadComplete(blobId, false, null, getErrorContext(e));
        }
    }

    private DownloadRecord getRecord(String blobId) throws BinaryDataException {
        // A null blob ID skips the lookup and gives 5003 like an unknown one.
        DownloadRecord record = blobId == null ? null : downloads.get(blobId);
        if (record == null) {
            throw new BinaryDataException(5003, "Download task is not created!! ", blobId);
        }
        return record;
    }

    private void cancelTask(DownloadRecord record) {
        DownloadTask task = record.task;
        // Cleared before cancelling, so the record counts as idle even if cancel throws.
        record.task = null;
        if (task != null) {
            // Unsubscribing before cancel keeps the cancellation's own events out of
            // taskEventReceived. A failed cancel is only logged, so pause, stop and delete still
            // go on.
            task.unsubscribeForTaskUpdates(this);
            try {
                task.cancel();
            } catch (Exception e) {
                BinaryLogger.logWarning("[BinaryDataManager] download task could not be cancelled : " + e);
            }
        }
    }

    /**
     * The file goes to the downloads folder of the app's data directory, named after the blob.
     */
    private String getFilePath(String blobId) {
        // For example, blob "42" is written to <dataDir>/downloads/42; mkdirs creates the folder
        // on first use, and its result is not checked.
        File directory = new File(context.getApplicationInfo().dataDir, "downloads");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, blobId).getPath();
    }

    private static BinaryDataException asBinaryDataException(Exception e, String blobId) {
        if (e instanceof BinaryDataException) {
            return (BinaryDataException) e;
        }
        // Other exceptions become 6002 and keep the original as the cause.
        return new BinaryDataException(6002, "Download operation of binary failed ", e, blobId);
    }

    private static HashMap<String, Object> getErrorContext(BinaryDataException e) {
        HashMap<String, Object> errorContext = new HashMap<>();
        errorContext.put("errorCode", String.valueOf(e.getErrorCode()));
        // When there is a cause, the message is replaced by the exception's domain; otherwise the
        // message is used, with a null message shown as "null".
        errorContext.put("errorMessage", e.getCause() == null ? String.valueOf(e.getMessage()) : e.getDomain());
        // BLOB_ID is added only when known, which is not the case for createTask's own checks,
        // getBinaryDataFilePath or deleteBinaryObject.
        if (e.getBlobId() != null) {
            errorContext.put(BinaryDataManagerConstants.BLOB_ID, e.getBlobId());
        }
        return errorContext;
    }
}
