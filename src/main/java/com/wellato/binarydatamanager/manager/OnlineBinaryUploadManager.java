/*
 * Runs online uploads as two chained tasks: a template-getter task, then a backend upload handler
 * task chosen from the redirection template the first task returns. The caller gets a session ID
 * back at once, and results and failures come through the supplied callbacks. One shared map holds
 * every task still running, so that a cancel request can find it. Each task is subscribed to this
 * manager before it starts. The task is removed from the map and unsubscribed when it errors or
 * ends. Map access goes through this instance's monitor, either in synchronized blocks or in the
 * synchronized event handler.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;
import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.task.UploadTemplateGetterTask;
import com.wellato.binarydatamanager.uploadHandlers.AbstractBackendUploadHandlerTask;
import com.wellato.binarydatamanager.uploadHandlers.BytesUploadHandlerTask;
import com.wellato.binarydatamanager.uploadHandlers.MultipartUploadHandlerTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.UnknownFormatConversionException;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBinaryUploadManager implements ITaskListener {

    /**
     * Set through setContext and passed to every task as "applicationContext"; if it is never set,
     * the tasks receive null.
     */
    private Context context;

    /**
     * Holder idiom: the single instance is created when getInstance first loads this class, and
     * JVM class initialisation makes that creation thread-safe.
     */
    private static class SingletonHelper{
        private static final OnlineBinaryUploadManager INSTANCE = new OnlineBinaryUploadManager();
    }

    //Map that stores unique task ID as key and its respective executing task as value
    private HashMap<String, Task> uploadTemplateGetterTaskMap = new HashMap<>();

    private OnlineBinaryUploadManager() {
    }

    public static OnlineBinaryUploadManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The session ID is made before validation, so it is returned, and passed to onUploadFailure,
     * even when validation fails. Exceptions other than BinaryDataException are not caught and
     * reach the caller.
     */
    public String createAndStartOnlineUploadTask(HashMap<String, Object> uploadConfig, IBinaryUploadCallbacks binaryUploadCallback, HashMap<String, Object> options) {
        String sessionID = null;
        try {
            sessionID = generateSessionId();
            validateInputs(sessionID, uploadConfig);

            UploadTemplateGetterTask uploadTemplateGetterTask = new UploadTemplateGetterTask(sessionID);
            // The whole config is stored under "Context" so that failure callbacks can hand it
            // back unchanged. The putAll below spreads its keys so the task can read each one
            // directly.
            uploadTemplateGetterTask.getInputContext().put("Context", uploadConfig);
            uploadTemplateGetterTask.getInputContext().putAll(uploadConfig);
            uploadTemplateGetterTask.getInputContext().put("BinaryUploadCallbacks", binaryUploadCallback);

            uploadTemplateGetterTask.getInputContext().put("applicationContext", context);
            if (options != null){
                uploadTemplateGetterTask.getInputContext().put("options", options);
            }

            // Subscribing before start means no state change can happen before this manager is
            // listening.
            uploadTemplateGetterTask.subscribeForTaskUpdates(this);

            //Storing the uploadTemplateTask in the map to keep track of the task.
            synchronized (this) {
                // The task is registered before start, so an early event or cancel request finds
                // it in the map.
                uploadTemplateGetterTaskMap.put(uploadTemplateGetterTask.getID(), uploadTemplateGetterTask);
            }
            uploadTemplateGetterTask.start();
        }catch (BinaryDataException error){
        /*Invoke upload failure callback*/
            if(binaryUploadCallback != null){
                BinaryLogger.logInfo("Invoking onUploadFailure");
                binaryUploadCallback.onUploadFailure(sessionID, error, null, uploadConfig);
            }else{
                BinaryLogger.logError("No binaryUploadCallback found " + Log.getStackTraceString(error));
            }
        }

        return sessionID;
    }

    /**
     * The key must match a task's getID(). A task that has already errored or ended is no longer
     * in the map, so cancelling it throws code 5011.
     */
    public void cancelUploadTask(String sessionID) throws BinaryDataException{
        Task task;
        synchronized (this) {
            task = uploadTemplateGetterTaskMap.get(sessionID);
        }
        if(task == null){
            throw new BinaryDataException(5011, "Task cannot be cancelled",
                    new NullPointerException("No such running upload task found"), sessionID);
        }

        try {
            // The lock is released before cancel, so a state event fired during cancellation can
            // enter the synchronized handler without waiting on this call.
            task.cancel();
        } catch (TaskCannotCancelException | TaskCancellationInProgressException e) {
            throw new BinaryDataException(5011, "Task cannot be cancelled", e, sessionID);
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure. Missing keys give 6010, wrong
     * types give 6011 and bad values give 6012. For example, a config holding URL "x", FilePath
     * and rawBytes passes the URL checks and then fails with 6012 at the both-specified branch.
     */
    private void validateInputs(String sessionID, HashMap<String, Object> uploadConfig) throws BinaryDataException {
        BinaryLogger.logInfo("Validating inputs for upload");
        if (uploadConfig == null || uploadConfig.size() == 0) {
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter",
                    new NullPointerException("Null or empty uploadConfig"), sessionID);
        }

        BinaryLogger.logInfo("Validating URL");
        if (!uploadConfig.containsKey("URL")) {
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter",
                    new InvalidParameterException("Could not find URL"), sessionID);
        } else {
            Object urlObj = uploadConfig.get("URL");

            if (!(urlObj instanceof String)) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("Invalid data type found for URL"), sessionID);
            }

            // The instanceof check above guarantees a String here, so toString returns the URL
            // itself.
            String url = urlObj.toString();
            if (url.length() == 0) {
                throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value",
                        new NullPointerException("Empty string value found for URL"), sessionID);
            }
        }
        BinaryLogger.logInfo("Completed validation of URL");
        boolean filePathResult = uploadConfig.containsKey("FilePath");
        boolean rawBytesResult = uploadConfig.containsKey("rawBytes");
        // Exactly one data source is allowed, either a file path or an in-memory byte array.
        if (!filePathResult && !rawBytesResult) {
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter",
                    new InvalidParameterException("Either FilePath or rawBytes needs to be specified"), sessionID);
        } else if (filePathResult && rawBytesResult) {
            throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value",
                    new InvalidParameterException("FilePath and rawBytes - both CANNOT be specified"), sessionID);
        } else if (filePathResult) {
            BinaryLogger.logInfo("Validating FilePath");
            Object filePathObj = uploadConfig.get("FilePath");

            if (!(filePathObj instanceof String)) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of FilePath is not a String"), sessionID);
            }
            String filePath = filePathObj.toString();
            File file_upload = new File(filePath);
            // An existing file of zero bytes is rejected too, so an empty file never reaches the
            // upload tasks.
            if (!file_upload.exists()) {
                throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value",
                        new FileNotFoundException("Could not find " + filePath), sessionID);
            } else {
                if (file_upload.length() == 0) {
                    throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value",
                            new IOException("No data in " + filePath), sessionID);
                }
            }
            BinaryLogger.logInfo("Completed validation of FilePath");
        } else if (rawBytesResult) {
            BinaryLogger.logInfo("Validating rawBytes");
            Object rawBytesObj = uploadConfig.get("rawBytes");
            if (!(rawBytesObj instanceof byte[])) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of FilePath is not a byte[] array"), sessionID);
            }
            if (rawBytesObj == null) {
                throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value",
                        new IllegalArgumentException("Null value found for rawBytes"), sessionID);
            }
            BinaryLogger.logInfo("Completed validation of rawBytes");
        }

        BinaryLogger.logInfo("Validating headers");
        // headers, uploadParams and BinaryUploadCallbacks are optional; each is type-checked only
        // when its key is present.
        if (uploadConfig.containsKey("headers")) {
            if (!(uploadConfig.get("headers") instanceof Map<?, ?>)) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of headers is not a Map"), sessionID);
            }
            BinaryLogger.logInfo("Completed validation of headers");
        } else {
            BinaryLogger.logInfo("Did not find headers");
        }

        BinaryLogger.logInfo("Validating uploadParams");
        if (uploadConfig.containsKey("uploadParams")) {
            if (!(uploadConfig.get("uploadParams") instanceof Map<?, ?>)) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of uploadParams is not a Map"), sessionID);
            }
            BinaryLogger.logInfo("Completed validation of uploadParams");
        } else {
            BinaryLogger.logInfo("Did not find uploadParams");
        }

        BinaryLogger.logInfo("Validating BinaryUploadCallbacks");
        if (uploadConfig.containsKey("BinaryUploadCallbacks")) {
            if (!(uploadConfig.get("BinaryUploadCallbacks") instanceof IBinaryUploadCallbacks)) {
                throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter",
                        new UnknownFormatConversionException("The value of BinaryUploadCallbacks is not IBinaryUploadCallback"), sessionID);
            }
            BinaryLogger.logInfo("Completed validation of BinaryUploadCallbacks");
        } else {
            BinaryLogger.logInfo("Did not find BinaryUploadCallbacks");
        }
        BinaryLogger.logInfo("Completed validation of inputs for upload");
    }

    /**
     * Builds the ID as a millisecond timestamp, an underscore and a random UUID. The UUID makes
     * the ID unique even when two calls fall in the same millisecond.
     */
    private String generateSessionId() {
        String uuid = UUID.randomUUID().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss.SSS");
        return sdf.format(new Date()) + "_" + uuid;
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        // Read before the state check because both branches need it; it is null when the key is
        // absent.
        IBinaryUploadCallbacks binaryUploadCallbacks = (IBinaryUploadCallbacks) taskEvent.getInputContext().get("BinaryUploadCallbacks");
        if (taskEvent.getCurrentTaskState() == TaskState.Errored) {
            if ((taskEvent.getInputContext().containsKey("BinaryUploadCallbacks")) && (binaryUploadCallbacks != null) ) {
                BinaryDataException exception;
                exception = new BinaryDataException(6006, "Upload error", taskEvent.getEventSourceTask().getName());
                // Each throwable the task recorded under "ErrorContext" is attached as an inner
                // exception of one 6006 exception.
                List<Throwable> exceptions = (List<Throwable>) taskEvent.getErrorContext().get("ErrorContext");
                for (Throwable e :exceptions
                        ) {
                    exception.addInnerException(e);
                }
                // A throwing callback is caught and logged, so the cleanup that follows still
                // runs.
                try {
                    binaryUploadCallbacks.onUploadFailure(taskEvent.getEventSourceTask().getName(), exception, null, (HashMap<String, Object>) taskEvent.getInputContext().get("Context"));
                }catch (Throwable t){
                    BinaryLogger.logError("Unexpected error when invoking onUploadFailure : " +Log.getStackTraceString(t));
                }
            }
            // An errored task of either kind is always unsubscribed and removed from the map.
            handleTaskCompletion(taskEvent);
        } else if (taskEvent.getCurrentTaskState() == TaskState.Ended) {

            // Only the end of the template-getter step starts a second task. When a handler task
            // ends, the branch below only removes it from tracking.
            if (taskEvent.getEventSourceTask() instanceof UploadTemplateGetterTask) {
                AbstractBackendUploadHandlerTask abstractUploadHandlerTask;
                try {
                    abstractUploadHandlerTask = generateBackendUploaderTask(taskEvent.getEventSourceTask().getName(),taskEvent.getOutputContext());
                }catch (BinaryDataException e){
                    BinaryLogger.logError("[OnlineBinaryUploadManager taskEventReceived]"+" "+"caught exception  "+e);
                    // Cleanup happens before the callback here. The callback is not wrapped in a
                    // try, so a throw from it propagates out of this handler.
                    handleTaskCompletion(taskEvent);
                    if (binaryUploadCallbacks != null) {
                        binaryUploadCallbacks.onUploadFailure(taskEvent.getEventSourceTask().getName(), e, null, (HashMap<String, Object>) taskEvent.getInputContext().get("Context"));
                    }
                    // The ended template task was already cleaned up above, so return here.
                    return;
                }
                abstractUploadHandlerTask.getInputContext().put("applicationContext", context);
                // The original config and the options are carried forward so that events from the
                // handler task can return them in callbacks.
                abstractUploadHandlerTask.getInputContext().put("Context", taskEvent.getInputContext().get("Context"));
                if (taskEvent.getInputContext().get("options")!= null) {
                    abstractUploadHandlerTask.getInputContext().put("options", taskEvent.getInputContext().get("options"));
                }
                abstractUploadHandlerTask.subscribeForTaskUpdates(this);
                // The handler is registered before start, and this method already holds the lock,
                // so no synchronized block is needed.
                uploadTemplateGetterTaskMap.put(abstractUploadHandlerTask.getID(), abstractUploadHandlerTask);
                abstractUploadHandlerTask.start();
            }
            // Removes the ended template-getter task after its successor is registered, so the
            // session always has a tracked task while it runs.
            handleTaskCompletion(taskEvent);
        }
    }

    /**
     * Both steps are needed: unsubscribing stops further events from this task, and removing it
     * from the map makes later cancel calls fail with 5011.
     */
    private void handleTaskCompletion(TaskEvent taskEvent) {
        Task eventSourceTask = taskEvent.getEventSourceTask();
        String taskUniqueID = eventSourceTask.getID();

        eventSourceTask.unsubscribeForTaskUpdates(this);
        uploadTemplateGetterTaskMap.remove(taskUniqueID);
    }

    /*
     * @method generates upload task based on upload mode mentioned in redirection template
     */
    private AbstractBackendUploadHandlerTask generateBackendUploaderTask(String name, Map<String, Object> outputContext) throws BinaryDataException {
        AbstractBackendUploadHandlerTask task;
        String uploadMode;
        JSONObject templateObject;
        String sessionID = name;
        try{
            // A missing template becomes the string "null", which org.json rejects as an object,
            // so that case ends in the 5009 path as well.
            String redirectionTemplate = String.valueOf(outputContext.get("redirectionTemplate"));
            templateObject = new JSONObject(redirectionTemplate);
            // JSONObject.get throws JSONException when "uploadMode" is absent, which is also
            // reported as 5009.
            uploadMode = String.valueOf(templateObject.get("uploadMode"));
        } catch (JSONException e) {
            BinaryLogger.logError("[OnlineBinaryUploadManager generateBackendUploaderTask]"+" "+"caught exception while parsing the template to JSONObject"+e.getMessage());
            throw new BinaryDataException(5009,
                    "Unable to covert to JSON Object", e, sessionID);
        }

        // Matching is exact and case-sensitive, so a mode such as "Binary" falls through to the
        // 5012 branch.
        if(uploadMode.equals("multipart")){
            // The handler takes the template task's name, so callbacks from both steps report the
            // same session ID.
            task = new MultipartUploadHandlerTask(name);
        }else if(uploadMode.equals("binary")){
            task = new BytesUploadHandlerTask(name);
        }else{
            BinaryLogger.logError("[OnlineBinaryUploadManager generateBackendUploaderTask] Unexpected upload mode received");
            throw new BinaryDataException(5012, "Unexpected upload mode received", null, sessionID);
        }

        // Every output of the template step becomes input to the handler. disableIntegrityCheck is
        // written afterwards, so it overrides any value of the same key coming from that output.
        task.getInputContext().putAll(outputContext);
        task.getInputContext().put("disableIntegrityCheck", true);
        return task;
    }
}
