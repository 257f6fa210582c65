/*
 * Runs one upload round trip for a batch. execute builds the request through the sync object and
 * seeds the output context with defaults. It either ends at once when nothing changed or hands off
 * to uploadChanges, which posts asynchronously. The network callback fills in the parsed results
 * and ends the task with Ended or raiseError. The uploadStats field is created anew in each
 * execute and shared with that callback for its timings. When changes are uploaded, the task's
 * final state is set in the callback, not when execute returns.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncUploadSubtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.DelegateTaskCommand;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Task which uploads one batch of the local changes of a sync object and puts the parsed reply
 * into the output context: "dataObjects" (the records the server accepted),
 * "uploadResponseMetadata", "uploadBatchErrors" (the records it rejected), "hasMoreRecords",
 * "uploadStats" and "uploadBatchParams". With nothing to upload it ends at once, with
 * "areThereChangesToUpload" false.
 */
public class ClientChangeUploaderTask extends Task {

    private final String TAG = ClientChangeUploaderTask.class.getName();

    /**
     * This is assigned in execute before uploadChanges runs, and the callback later reads it. The
     * start event, the progress event and all timings of one batch refer to this object.
     */
    private SyncBatch uploadStats;

    public ClientChangeUploaderTask() {
        super("ClientChangeUploaderTask");
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // execute casts these values without checks, so both are required here. Both failures
        // report code 2906.
        if (this.inputContext.get("SyncObject") == null || this.inputContext.get("uploadBatchParams") == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906,
                    String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Sync Task Domain")));
        }
        // The context is used only as an option passed on to the network call.
        if (this.inputContext.get("context") == null) {
            throw new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906,
                    String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Null Context has been passed.")));
        }
    }

    @Override
    public void execute() {
        final ISyncableObject syncObject = (ISyncableObject) this.inputContext.get("SyncObject");
        final UploadBatchParams uploadBatchParams = (UploadBatchParams) this.inputContext.get("uploadBatchParams");
        uploadStats = new SyncBatch();
        try {
            // The batch number is put into the stats before the start event, so the event carries
            // it.
            StatsUtils.setBatchNumberForGivenBatch(uploadStats, uploadBatchParams.getUploadBatchNumber());
            SyncUtils.postUploadStartEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.Started, uploadStats);
            // Each batch starts with all its slots free.
            uploadBatchParams.setNumberOfFreeSlotsInCurrentBatch(uploadBatchParams.getUploadBatchSize());
            long requestCreationStartTime = System.currentTimeMillis();
            // The request map must carry url, requestHeader, queryParams, requestBody,
            // hasMoreRecords and areThereChangesToUpload, as the code below reads them.
            HashMap<String, Object> request = syncObject.createUploadRequest(uploadStats, uploadBatchParams, this.inputContext);
            StatsUtils.setRequestCreationTime(uploadStats, KNYPerformanceUtils.getElapsedTime(requestCreationStartTime));

            // These outputs are set before the early return and before the network call, so they
            // are present in every outcome. A missing hasMoreRecords reads as false.
            this.outputContext.put("DelegateTaskCommand", DelegateTaskCommand.DataUpload);
            this.outputContext.put("uploadStats", uploadStats);
            this.outputContext.put("uploadBatchParams", uploadBatchParams);
            this.outputContext.put("hasMoreRecords", Boolean.TRUE.equals(request.get("hasMoreRecords")));
            // This is an empty default, replaced only when a parsed reply carries errors.
            this.outputContext.put("uploadBatchErrors", new ArrayList<HashMap<String, Object>>(0));

            if (!Boolean.TRUE.equals(request.get("areThereChangesToUpload"))) {
                SyncLogger.getSharedInstance().logInfo(TAG, "No changes to upload for " + syncObject.getFullyQualifiedName());
                this.outputContext.put("areThereChangesToUpload", false);
                this.outputContext.put("dataObjects", new ArrayList<>(0));
                // An empty JSON object gives metadata with opstatus 0, zero counts and status 200.
                // The skipped batch therefore looks like an empty success.
                this.outputContext.put("uploadResponseMetadata", new UploadResponseMetadata(new JSONObject()));
                this.setState(TaskState.Ended);
                return;
            }
            this.outputContext.put("areThereChangesToUpload", true);
            // This returns once the POST is issued. The task's state is set later in the callback.
            uploadChanges(syncObject, request);
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while building upload request: " + e.getMessage());
            this.raiseError(e);
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while building upload request: " + e.getMessage());
            this.raiseError(new OfflineObjectsException(2473, "OfflineObjectsError",
                    String.format("%s: %s", "Sync upload failed with an error", e.getMessage()), e));
        }
    }

    /**
     * The header and query parameter maps are cast from the request map without checks.
     */
    @SuppressWarnings("unchecked")
    private void uploadChanges(final ISyncableObject syncObject, HashMap<String, Object> request) {
        SyncUtils.postUploadProgressEventNotification(syncObject, SyncSessionPhase.Upload, SyncSessionState.InProgress, uploadStats);
        // The timer starts before the POST and is read in the callback, so it includes the wait
        // for the reply.
        final long networkStartTime = System.currentTimeMillis();
        Map<String, Object> networkOptions = new HashMap<>(2);
        networkOptions.put("context", this.inputContext.get("context"));
        // A missing url or requestBody throws here inside execute's try block, not in the
        // callback.
        SyncNetworkUtils.POST(request.get("url").toString(), (HashMap<String, String>) request.get("requestHeader"),
                (Map<String, String>) request.get("queryParams"), request.get("requestBody").toString(), new INetworkSyncCallback() {
                    @Override
                    public void onNetworkResponseReceived(String jsonString, NetworkException networkException) {
                        // The network time is recorded for every outcome, including errors and
                        // empty bodies.
                        StatsUtils.setNetworkDurationTime(uploadStats, KNYPerformanceUtils.getElapsedTime(networkStartTime));
                        OfflineObjectsException parseError = null;
                        // An error opstatus may still carry the records' errors (2038), which
                        // are reported with the batch.
                        boolean parse = !CommonUtils.isNullOrEmptyString(jsonString)
                                && (networkException == null || networkException.getErrorCode() == 2038);
                        if (parse) {
                            try {
                                long parseStartTime = System.currentTimeMillis();
                                HashMap<String, Object> parsed = syncObject.parseUploadResponse(jsonString);
                                StatsUtils.setResponseParsingTimeForGivenBatch(uploadStats, KNYPerformanceUtils.getElapsedTime(parseStartTime));
                                List<?> errors = (List<?>) parsed.get("uploadBatchErrors");
                                // These are written even when a 2038 network error is raised
                                // below. The output then holds the rejected records alongside that
                                // error.
                                ClientChangeUploaderTask.this.outputContext.put("dataObjects", parsed.get("dataObjects"));
                                ClientChangeUploaderTask.this.outputContext.put("uploadResponseMetadata", parsed.get("metadataObject"));
                                if (errors != null) {
                                    ClientChangeUploaderTask.this.outputContext.put("uploadBatchErrors", errors);
                                }
                            } catch (OfflineObjectsException e) {
                                parseError = e;
                            }
                        }
                        // A network error takes precedence over a parse error, so a 2038 reply
                        // whose body fails to parse reports the network error. With no network
                        // error, an empty body is the remaining failure case.
                        if (networkException != null) {
                            ClientChangeUploaderTask.this.raiseError(networkException);
                        } else if (parseError != null) {
                            ClientChangeUploaderTask.this.raiseError(parseError);
                        } else if (!parse) {
                            ClientChangeUploaderTask.this.raiseError(new OfflineObjectsException(2473, "OfflineObjectsError",
                                    String.format("%s: %s", "Sync upload failed with an error", "Empty upload response")));
                        } else {
                            // The task ends normally only when a non-empty body arrived with no
                            // network error and parsed without error.
                            ClientChangeUploaderTask.this.setState(TaskState.Ended);
                        }
                    }
                }, networkOptions);
    }
}
