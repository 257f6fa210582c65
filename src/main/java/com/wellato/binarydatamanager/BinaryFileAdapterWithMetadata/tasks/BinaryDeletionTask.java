/*
 * Deletes File records on the server that match a filter built from the caller's requestContext,
 * waiting on a polling subtask when the server answers asynchronously. The constructor attaches a
 * PollingTask as a subtask. execute installs a cookie manager, unpacks the inputs and sends a
 * DELETE with this task as the network callback. A valid reply with httpStatusCode 202 starts the
 * polling task against the reply's poll_api. Any other valid reply ends the task at once.
 * taskEventReceived finishes the task when the polling task ends or errors. Each success or
 * failure goes to the optional BinaryCallback before the state changes.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.PollingTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.QueryParamUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BinaryDeletionTask extends Task implements INetworkCallback, ITaskListener {
    private HashMap<String, String> headers = null;
    private HashMap<String, String> queryParams = null;
    private String url = null;
    private Context context = null;
    private String filter = null;
    private BinaryCallback binaryCallback = null;
    private Map<String, Object> requestContext = null;
    private PollingTask pollingTask;

    /**
     * The polling subtask is registered at construction, before this task starts. The framework
     * exceptions declared here come from addSubTask.
     */
    public BinaryDeletionTask() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        setupSubtasks();
    }

    private void setupSubtasks() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        this.pollingTask = new PollingTask();
        this.addSubTask(this.pollingTask);
    }

    private void unpackInputContext() {
        // The caller passes a base URL, and the File object path is appended to it, for example
        // base + "/objects/File".
        this.url = this.inputContext.get("url").toString() + "/objects/File";
        this.context = (Context) this.inputContext.get("applicationContext");
        if (this.inputContext.containsKey("headers"))
            this.headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) this.inputContext.get("headers"));
        else
            this.headers = new HashMap<String, String>();
        this.headers.put("X-Fabric-Ignore-Mapper-Response-Filtering", String.valueOf(true));

        if (this.inputContext.containsKey("requestContext")) {
            this.requestContext = (Map<String, Object>) this.inputContext.get("requestContext");
            // A filter that is null, empty or all whitespace leaves queryParams null, so the
            // DELETE goes out with no $filter parameter.
            this.filter = QueryParamUtils.generateFilterString(this.requestContext);
            if (this.filter != null) {
                this.filter = this.filter.trim();
                if (this.filter.length() > 0) {
                    this.queryParams = new HashMap<>();
                    this.queryParams.put("$filter", this.filter);
                }
            }
        }
        if (this.inputContext.containsKey("Callback")) {
            this.binaryCallback = (BinaryCallback) this.inputContext.get("Callback");
        }
    }

    @Override
    public void execute() {
        try {
            // This replaces the JVM-wide default CookieHandler with one that accepts all cookies,
            // on every run and before the request. It affects every HttpURLConnection user in the
            // process.
            CookieHandler.setDefault(new CookieManager( null, CookiePolicy.ACCEPT_ALL ));
            unpackInputContext();
            // An exception from unpacking or from sending the request lands in the catch below.
            // The reply itself arrives later in onNetworkResponseReceived.
            KNYNetworkUtility.DELETE(url, queryParams, headers, this, CommonUtils.getNetworkOptions(this.inputContext));
        }
        catch (Exception e) {
            if (e instanceof BinaryDataException) {
                CallbackUtility.executeFailureCallback(this.binaryCallback, e, "Unexpected exception");
                this.raiseError(e);
            }
            else {
                BinaryDataException exceptionObj = new BinaryDataException(6024, "Unable to perform Delete", e, this.filter);
                CallbackUtility.executeFailureCallback(this.binaryCallback, exceptionObj, "Unexpected exception");
                this.raiseError(exceptionObj);
            }
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap result, NetworkException exceptionObj) {
        if (exceptionObj != null) {
            CallbackUtility.executeFailureCallback(this.binaryCallback, exceptionObj, "Error in BinaryDeletionTask");
            this.raiseError(exceptionObj);
        }
        else {
            KNYHttpResponse httpResponse = (KNYHttpResponse) result.get("httpResponse");
            HashMap responseMap = ResponseParser.parseBody(httpResponse);
            // The reply's fields are copied into outputContext before opstatus is checked, so they
            // are present on both the success and the failure path.
            ConversionUtils.copyDataToOtherMapWithNullValueCleanup(responseMap, this.outputContext);
            if (this.requestContext != null)
                this.outputContext.put("requestContext", this.requestContext);
            if (ResponseParser.isValidOpStatus(responseMap)) {
                // The status code is parsed as a double and then truncated, so both "202" and a
                // Gson-style "202.0" give 202.
                int httpStatusCode = (int) Double.parseDouble(responseMap.get("httpStatusCode").toString());
                if (httpStatusCode == 202) {
                    // poll_api is resolved against this task's URL to get the polling URL. Its
                    // query string is extracted separately on the next lines, so the polling
                    // request carries those params.
                    String pollingUrl = ResponseParser.extractPollingUrl(this.url, responseMap.get("poll_api").toString());
                    HashMap<String, Object> pollingTaskInput = new HashMap<>();

                    pollingTaskInput.put("pollingUrl", pollingUrl);
                    pollingTaskInput.put("queryParams", QueryParamUtils.extractQueryParams(responseMap.get("poll_api").toString()));
                    pollingTaskInput.put("headers", this.headers);

                    HashMap<String, Object> pollingSuccessIndicators = new HashMap<>();
                    // The polling task is told that a reply with poll_status equal to false marks
                    // completion.
                    pollingSuccessIndicators.put("poll_status", false);
                    pollingTaskInput.put("pollingSuccessIndicators", pollingSuccessIndicators);
                    pollingTaskInput.put("applicationContext", this.inputContext.get("applicationContext"));
                    this.pollingTask.setInputContext(pollingTaskInput);
                    // Subscribing before start means no state change of the polling task can occur
                    // before this task is listening. This task stays unfinished until
                    // taskEventReceived sets its state.
                    this.pollingTask.subscribeForTaskUpdates(this);

                    this.pollingTask.start();

                }
                else {
                    if (this.binaryCallback != null) {
                        this.binaryCallback.execute(CallbackType.Success, outputContext);
                    }
                    else {
                        BinaryLogger.logWarning("Success callback not defined");
                    }
                    // A valid reply with any status other than 202 is treated as a finished,
                    // synchronous deletion.
                    this.setState(TaskState.Ended);
                }
            }
            else {
                CallbackUtility.executeFailureCallback(this.binaryCallback, outputContext, "Failure callback not defined");
                // An invalid opstatus raises 6003 carrying the filter, after the failure callback
                // has seen the reply's fields.
                this.raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", this.filter));
            }
        }
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        if (event.getEventSourceTask() instanceof PollingTask) {
            if (event.getCurrentTaskState() == TaskState.Ended) {
                this.outputContext.putAll(event.getOutputContext());
                // The polling-only keys are removed after the merge, so the success callback sees
                // the deletion result without the status-check fields.
                this.outputContext.remove("pollingStatus");
                this.outputContext.remove("poll_api");
                this.outputContext.remove("poll_status");
                if (this.binaryCallback != null) {
                    this.binaryCallback.execute(CallbackType.Success, outputContext);
                }
                else {
                    BinaryLogger.logWarning("Success callback not defined");
                }
                this.setState(TaskState.Ended);
            }
            else if (event.getCurrentTaskState() == TaskState.Errored) {
                this.outputContext.putAll(event.getOutputContext());
                // The child's errors are linked into this task's errorContext first, so the
                // failure callback below receives them.
                linkChildErrorsToParentTaskErrors(event.getEventSourceTask(), this);
                CallbackUtility.executeFailureCallback(this.binaryCallback, this.errorContext, "Failure callback not defined");
                BinaryDataException exceptionObj = new BinaryDataException(6003, "Network operation failed ", this.filter);
                // The polling task's error list is read from its errorContext under
                // "ErrorContext". Each throwable is attached as an inner exception of the 6003
                // error raised here.
                List<Throwable> exceptions = (List<Throwable>) event.getErrorContext().get("ErrorContext");
                for (Throwable t : exceptions) {
                    exceptionObj.addInnerException(t);
                }
                this.raiseError(exceptionObj);
            }

        }
    }
}
