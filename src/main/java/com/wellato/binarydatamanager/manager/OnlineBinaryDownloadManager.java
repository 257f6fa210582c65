/*
 * Process-wide manager that prepares, starts, cancels and completes online downloads and reports
 * them to IBinaryDownloadCallbacks. First checkAndCreateDownloadTask picks a blob id, fills a
 * DownloadTask's input context with the URL, headers, target path and flags, and registers the
 * task in downloadTasksMap. Then startDownloadTask attaches the callback, subscribes this manager,
 * reports the start and starts the task. When the task reaches Ended or Errored, taskEventReceived
 * removes it from the map and calls the completion or failure callback. setContext has to be
 * called before any task is created, because getFilePath reads the package name from that context.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.task.DownloadTask;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.S3HMACGenerator;
import com.wellato.binarydatamanager.util.TemplateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blob id stays in downloadTasksMap from task creation until its end event, and while it is
 * there a second download with the same id is refused.
 */
public class OnlineBinaryDownloadManager implements ITaskListener {

    /**
     * Android context from setContext. It supplies the package name for the download directory and
     * is handed to each task as applicationContext.
     */
    private Context context;

    /**
     * This map is read and written from caller methods and the event handler, always while
     * holding this manager's lock.
     */
    private HashMap<String, DownloadTask> downloadTasksMap = new HashMap<>();

    /**
     * Last time-based id handed out; it is read and written only inside the synchronized
     * checkAndCreateDownloadTask.
     */
    private long lastGeneratedTime;

    /**
     * Private so that getInstance is the only way to get the manager.
     */
    private OnlineBinaryDownloadManager() {

    }

    /**
     * The holder class creates the instance on first use, and JVM class initialization makes that
     * creation thread-safe.
     */
    public static OnlineBinaryDownloadManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The context parameter is the caller's map and hides the Android context field. A
     * BinaryDataException from either step goes to onDownloadFailure with the exception's blob id,
     * and is only logged when no callback is given.
     */
    public void createAndStartOnlineDownloadTask(HashMap<String, Object> context, boolean isStreamingNeeded,
            HashMap<String, Object> request, IBinaryDownloadCallbacks binaryDownloadCallback,
            HashMap<String, Object> settings) {
        try {
            String blobId = checkAndCreateDownloadTask(context, isStreamingNeeded, request, settings);
            startDownloadTask(blobId, binaryDownloadCallback);
        } catch (BinaryDataException e) {
            if (binaryDownloadCallback != null)
                binaryDownloadCallback.onDownloadFailure(e.getBlobId(), e, context);
            else {
                BinaryLogger.logWarning("No binaryDownloadCallback found "+e.toString());
            }
        }

    }

    /**
     * Looks up the task under the lock but cancels it outside the lock. An unknown id and the
     * framework's two cancellation exceptions all become 5011. Otherwise it returns the task's own
     * cancel result.
     */
    public boolean cancelDownloadTask(String blobId)
            throws BinaryDataException {

        DownloadTask downloadTask;
        synchronized (this) {
            downloadTask = downloadTasksMap.get(blobId);
        }
        if(downloadTask == null) {
            throw new BinaryDataException(5011,
                    "Task cannot be cancelled",
                    new NullPointerException("No such running download task found"), blobId);
        }
        try {
            return downloadTask.cancel();
        }catch (TaskCannotCancelException|TaskCancellationInProgressException e) {
            throw new BinaryDataException(5011,
                    "Task cannot be cancelled",
                    e, blobId);
        }
    }

    /**
     * Synchronized so that id generation, the duplicate check and the insert into the map happen
     * as one step. A caller fileId is used as the id. Otherwise the id is "_" plus a millisecond
     * value: if the last value was 1000 and the clock still reads 1000, the id becomes "_1001".
     */
    private synchronized String checkAndCreateDownloadTask(HashMap<String, Object> context,
            boolean streamingReqd, HashMap<String, Object> request,
            HashMap<String, Object> binaryMetaData) throws BinaryDataException {
        String blobId = null;

        if (context.containsKey("fileId")) {
            blobId = String.valueOf(context.get("fileId"));
        } else {
            // Without a fileId, the key comes from the current time in milliseconds, advanced past
            // the last generated value so that two calls in the same millisecond stay distinct.
            long now = Math.max(System.currentTimeMillis(), lastGeneratedTime + 1);
            lastGeneratedTime = now;
            blobId = "_".concat(String.valueOf(now));
        }

        // The path is worked out before the duplicate check, so the downloads directory may be
        // created even when the request is rejected.
        String filePath = getFilePath(blobId);

        // A second request for an id that is still running fails with 10002 and leaves the running
        // task alone.
        if (downloadTasksMap.containsKey(blobId)) {
            throw new BinaryDataException(10002,
                    "File download already in progress", blobId);
        } else {
            DownloadTask downloadTask = new DownloadTask(blobId);

            downloadTask.getInputContext().putAll(request);

            // For HMACDigest auth, the request is turned into JSON and its placeholders are filled
            // from the caller's context. S3HMACGenerator then signs it from AuthParameters with an
            // empty body for a download, and the resulting headers are stored under "headers".
            if (request.containsKey("Auth")
                    && "HMACDigest".equals(
                            request.get(
                                    "Auth"))) {
                JSONObject jsonObj = new JSONObject(request);
                String strRequest = String.valueOf(jsonObj);
                HashMap<String, Object> processedRequest = TemplateUtil
                        .populateJSONTemplate(strRequest, context);
                String processedTemplate = String
                        .valueOf(processedRequest.get("processedTemplate"));
                JSONObject templateJSON;
                try {
                    templateJSON = new JSONObject(processedTemplate);
                    JSONObject authParams = (JSONObject) templateJSON
                            .get("AuthParameters");
                    S3HMACGenerator s3HMACGenerator = new S3HMACGenerator(
                            CommonUtils.getHashMapFromJSONObject(authParams), processedTemplate,
                            "".getBytes(),
                            S3HMACGenerator.OperationType.DOWNLOAD);
                    downloadTask.getInputContext().put("Headers".toLowerCase(),
                            s3HMACGenerator.getRequestHeaders());
                } catch (JSONException e) {
                    BinaryLogger.logError(
                            "[OnlineBinaryDownloadManager checkAndCreateDownloadTask] caught exception while parsing the template to JSONObject"
                                    + e.getMessage());
                    // Nothing has been put in the map yet, so a parse failure leaves no stale
                    // entry.
                    throw new BinaryDataException(5009, "Unable to covert to JSON Object", e, blobId);
                }

            }
            downloadTask.getInputContext().put("Context", context);
            downloadTask.getInputContext().put("BlobID", blobId);
            downloadTask.getInputContext().put("FilePath", filePath);
            downloadTask.getInputContext().put("Streaming",
                    streamingReqd);

            downloadTask.getInputContext().put("OnlineDownloadTask",
                    true);
            downloadTask.getInputContext().put("applicationContext",
                    this.context);
            // These entries are set after the request copy, so they replace any request keys with
            // the same names.
            downloadTask.getInputContext().put("disableIntegrityCheck", true);

            String serverURL = null;

            // An explicit URL is used as given. Without one, the endpoint comes from the settings
            // map, and authorization headers are injected into a copy of the headers set so far.
            if (request.containsKey("URL")) {
                serverURL = request.get("URL").toString();
            } else {

                serverURL = CommonUtils.getEndPointURL(request, binaryMetaData);
                // Starts from an empty map if no headers were set earlier, for example when the
                // request has no HMAC auth and no lowercase headers entry.
                Map<String, String> existingHeaders = (Map) downloadTask.getInputContext().get(
                        "Headers".toLowerCase());
                HashMap<String, String> headers = existingHeaders == null
                        ? new HashMap<String, String>() : new HashMap<>(existingHeaders);
                headers = CommonUtils.injectKonyAuthorization(headers, binaryMetaData);
                downloadTask.getInputContext().put("Headers".toLowerCase(), headers);
            }

            // 6005 is thrown only when neither the request nor getEndPointURL produced a URL.
            if (serverURL == null) {
                throw new BinaryDataException(6005,
                        "Missing server url", blobId);
            }
            // Placeholders in the URL are filled from the caller's context, and the result is read
            // back from "processedTemplate".
            HashMap<String, Object> temp = TemplateUtil
                    .populateJSONTemplate(serverURL, context);
            serverURL = temp.get("processedTemplate").toString();
            downloadTask.getInputContext().put("URL", serverURL);

            // The task is registered only after every step above has succeeded.
            downloadTasksMap.put(blobId, downloadTask);
        }

        return blobId;
    }

    /**
     * Builds "/data/data/<package>/downloads/<millis>_<blobId>" and creates the directory if
     * needed. Example: time 123 and blob id "42" give ".../downloads/123_42", so repeat downloads
     * of one id write to different files.
     */
    private String getFilePath(String blobId) {
        String localPath = String.format("/data/data/%s/downloads/",
                context.getPackageName());
        File directoryFile = new File(localPath);
        if (!directoryFile.exists()) {
            BinaryLogger.logInfo(
                    "[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
            directoryFile.mkdirs();
        }
        return String.format("%s%s%s", localPath, System.currentTimeMillis(), "_"
                + blobId);
    }

    /**
     * The map is read under the lock. The callback is stored in the input context before
     * subscribing so that postProcess can find it. The start callback fires before start(), so it
     * always comes before completion.
     */
    private void startDownloadTask(String blobId, IBinaryDownloadCallbacks binaryDownloadCallback)
            throws BinaryDataException {
        DownloadTask downloadTask;
        synchronized (this) {
            downloadTask = downloadTasksMap.get(blobId);
        }
        if (downloadTask == null) {
            throw new BinaryDataException(5005,
                    "Null value received for the binary operation ", blobId);
        }
        //store the callbacks in the input context to be accessed by the listeners.
        downloadTask.getInputContext().put("BinaryDownloadCallbacks", binaryDownloadCallback);
        // Subscribing before start() lets end events from the running task reach this manager.
        downloadTask.subscribeForTaskUpdates(this);

        //notify the callbacks that download has started.
        if (binaryDownloadCallback != null) {
            binaryDownloadCallback
                    .onFileDownloadStarted(blobId, (HashMap) downloadTask.getInputContext().get("Context"));
        }
        //start the task.
        downloadTask.start();
    }

    /**
     * Holds the manager lock so the map removal in postProcess is guarded like every other map
     * access. Only Ended and Errored events are handled, and the manager unsubscribes after
     * handling one.
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        if (taskEvent.getEventSourceTask() instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask) taskEvent.getEventSourceTask();

            if (isTaskCompleted(taskEvent)) {

                BinaryLogger.logDebug("[BinaryDataManager taskEventReceived] End state received from task.."
                        + downloadTask + " state "
                        + taskEvent.getCurrentTaskState());

                // Only Ended counts as success; Errored goes down the failure path.
                postProcess(taskEvent, taskEvent.getCurrentTaskState() == TaskState.Ended);
                //unsubscribe from events.
                downloadTask.unsubscribeForTaskUpdates(this);
            }
        }
    }

    private boolean isTaskCompleted(TaskEvent taskEvent) {
        return taskEvent.getCurrentTaskState() == TaskState.Ended
                || taskEvent.getCurrentTaskState() == TaskState.Errored;
    }

    /**
     * Takes the task out of the map before any callback runs, so the id can be used again, and the
     * callbacks run while the manager lock is held. On success the file path comes from the task's
     * output context, or null if it is not there. On failure a 6002 exception is built, with each
     * Throwable from the event's ErrorContext list added as an inner exception.
     */
    private void postProcess(TaskEvent taskEvent, boolean completionStatus) {
        if (taskEvent.getEventSourceTask() instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask) taskEvent.getEventSourceTask();
            String blobID = (String) downloadTask.getInputContext().get(
                    "BlobID");
            IBinaryDownloadCallbacks binaryDownloadCallback =
                    (IBinaryDownloadCallbacks) downloadTask.getInputContext().get(
                            "BinaryDownloadCallbacks");
            //remove the task from the hashMap
            downloadTasksMap.remove(blobID);

            if (binaryDownloadCallback != null) {

                if (completionStatus) {
                    binaryDownloadCallback
                            .onFileDownloadCompleted(
                                    blobID,
                                    downloadTask
                                            .getOutputContext().containsKey(
                                            "FilePath") ? (String) downloadTask
                                            .getOutputContext().get(
                                                    "FilePath")
                                            : null,
                                    (HashMap) taskEvent.getInputContext().get(
                                            "Context"));
                } else {
                    BinaryDataException binaryException = new BinaryDataException(
                            6002,
                            "Download operation of binary failed ",
                            blobID);

                    List<Throwable> listError = (List<Throwable>) (List) taskEvent.getErrorContext().get(
                            "ErrorContext");
                    for (Throwable th : listError)
                        binaryException.addInnerException(th);

                    binaryDownloadCallback.onDownloadFailure(blobID, binaryException,
                            (HashMap) taskEvent.getInputContext().get(
                                    "Context"));
                }
            }
        }

    }

    private static class SingletonHelper {
        private static final OnlineBinaryDownloadManager INSTANCE = new OnlineBinaryDownloadManager();
    }
}
