/*
 * Downloads one batch of delta changes for a sync object and publishes the parsed result in the
 * task's output context. execute creates a fresh batch-stats record, and getDataForObject reads
 * the batch number, posts the start event and asks the sync object to build the request. It then
 * hands the URL, body, query parameters and headers to getDataForObjectWithDeltaContext, which
 * posts them with a callback. The task's outcome is decided only inside that callback: it either
 * parses the reply and ends the task, or publishes the stats and raises an error. The stats object
 * is shared between the request path and the callback, which adds the network and parsing times.
 */
package sync.kony.com.syncv2library.Android.Subtasks.SyncDownloadSubtasks;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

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
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Task which downloads delta changes from the server and puts the parsed data into the output context.
 * It supports batching, that is the data which is sent from the server in several chunks.
 */
public class DeltaChangesDownloaderTask extends Task {

    /**
     * Base tag for log calls; each call adds the method name after " : ".
     */
    private final String TAG = DeltaChangesDownloaderTask.class.getName();

    /**
     * Built anew by each execute call and filled in step by step: batch number, request creation
     * time, network time, then parsing time.
     */
    private SyncBatch downloadStats;

    public DeltaChangesDownloaderTask() {
        super("DeltaChangesDownloaderTask");
    }

    /**
     * Only SyncObject and context are checked here, both with code 2906 and a message naming the
     * missing input; a non-numeric downloadBatchNumber fails later in getDataForObject instead.
     */
    @Override
    public void validateInput() throws InvalidTaskInputException {

        ISyncableObject syncObject = (ISyncableObject) this.inputContext.get("SyncObject");
        if (syncObject == null) {
            InvalidTaskInputException exception = new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906,
                            String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Sync Task Domain")));
            throw exception;
        }

        Context context = (Context) this.inputContext.get("context");
        if (context == null) {
            InvalidTaskInputException exception = new InvalidTaskInputException(new TaskException(this.getName(), this.getID(), 2906,
                            String.format("%s: %s", "Invalid value for parameters while setting up tasks", "Null Context has been passed.")));
            throw exception;
        }
    }

    /**
     * Never sets the Ended state itself; on success the network callback does that, and here only
     * request-building failures are caught and raised as task errors.
     */
    @Override
    public void execute() {
        try {
            ISyncableObject syncObject = (ISyncableObject) this.inputContext.get("SyncObject");
            // A new record on each run keeps timings from an earlier execution out of this batch.
            downloadStats = new SyncBatch();
            this.getDataForObject(syncObject);
        }
        catch (OfflineObjectsException olException) {
            SyncLogger.getSharedInstance().logError(TAG + " : execute", "Error in executing DeltaChangesDownloader task.");
            this.raiseError(olException);
        }
        catch (RuntimeException exception) {
            SyncLogger.getSharedInstance().logError(TAG + " : execute", "Error in executing DeltaChangesDownloader task. " + exception.getMessage());
            this.raiseError(exception);
        }
        
    }

    /**
     * Builds the download request through the sync object and starts the network call; every
     * failure leaves this method as an OfflineObjectsException.
     */
    private void getDataForObject(ISyncableObject syncObject) throws OfflineObjectsException {

        try {
            // The stored value may be any object and is read through its text form, so "4" or the
            // integer 4 both give batch number 4; non-numeric text throws NumberFormatException,
            // which is wrapped below.
            int downloadBatchNumber = Integer.parseInt(this.inputContext.get("downloadBatchNumber").toString());
            StatsUtils.setBatchNumberForGivenBatch(downloadStats, downloadBatchNumber);

            SyncUtils.postDownloadStartEventNotification(syncObject,
                    SyncSessionPhase.Download, SyncSessionState.Started, downloadStats);
            long createDownloadRequestTime = System.currentTimeMillis();
            SyncLogger.getSharedInstance().logPerformance(
                    "CreateDownloadRequest",
                    "Started");
            // The returned map must hold url and requestBody, since both are read with toString;
            // queryParams and requestHeader are only cast and may be null.
            HashMap<String, Object> requestContainer = syncObject.createDownloadRequest(this.inputContext);
            long downloadRequestCreationTime = KNYPerformanceUtils.getElapsedTime(createDownloadRequestTime);
            SyncLogger.getSharedInstance().logPerformance(
                    "CreateDownloadRequest",
                    downloadRequestCreationTime + " ms");
            StatsUtils.setRequestCreationTime(downloadStats, downloadRequestCreationTime);

            String requestURL = requestContainer.get("url").toString();
            String requestBody = requestContainer.get("requestBody").toString();
            HashMap<String, String> queryParams = (HashMap<String, String>) requestContainer
                    .get("queryParams");
            HashMap<String, String> requestHeader = (HashMap<String, String>) requestContainer
                    .get("requestHeader");

            getDataForObjectWithDeltaContext(requestURL, requestBody, queryParams, requestHeader,
                    syncObject);
        }
        catch (OfflineObjectsException syncException) {
            // Sync-layer errors are logged and rethrown unchanged, so their own error code reaches
            // execute.
            SyncLogger.getSharedInstance().logError(TAG + " : getDataForObject",
                    "Error while building download request : " + syncObject.getFullyQualifiedName());
            throw syncException;

        }
        catch (RuntimeException runtimeException) {
            // Any other runtime failure, such as a bad cast or a failed parse of the batch number,
            // is wrapped with code 2460 and kept as the cause.
            SyncLogger.getSharedInstance().logError(TAG + " : getDataForObject",
                    "Error while building download request :" + syncObject.getFullyQualifiedName());
            throw new OfflineObjectsException(
                    2460,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer",
                            "Error while building download request :" + syncObject.getFullyQualifiedName()),
                    runtimeException);
        }
        
        // Logged only when the request was built and sent without throwing.
        SyncLogger.getSharedInstance().logInfo(TAG + " : getDataForObject",
                "Delta Downloader task executing for object " + syncObject.getFullyQualifiedName());
    }

    /**
     * Sends the POST and handles the reply in the callback; the elapsed time from the start
     * timestamp to the callback becomes the batch's network time.
     */
    private void getDataForObjectWithDeltaContext(String url, String requestBody,
            HashMap<String, String> queryParams, HashMap<String, String> requestHeader,
            final ISyncableObject syncObject) throws OfflineObjectsException {

        SyncUtils.postDownloadProgressEventNotification(syncObject,
                SyncSessionPhase.Download, SyncSessionState.InProgress, downloadStats);
        // Final so the anonymous callback can read it when it measures the network time.
        final long downloadNetworkTimeStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance(
                "DownloadNetworkTime",
                "Started");

        // The options passed to the network layer carry only the Android context taken from the
        // input.
        Map<String, Object> syncOptionsDownload = new HashMap<>(2);
        syncOptionsDownload.put("context", this.inputContext.get("context"));
        SyncNetworkUtils.POST(url, requestHeader, queryParams, requestBody, new INetworkSyncCallback(){
            @Override
            public void onNetworkResponseReceived(String jsonString, NetworkException networkException){
                // Records a parsing failure so that the single decision after the try block can
                // handle it together with any network error.
                OfflineObjectsException offlineObjectsException = null;
                try {
                    long downloadNetworkTime = KNYPerformanceUtils
                            .getElapsedTime(downloadNetworkTimeStartTime);
                    SyncLogger.getSharedInstance().logPerformance(
                            "DownloadNetworkTime",
                            downloadNetworkTime + " ms");
                    StatsUtils.setNetworkDurationTime(downloadStats, downloadNetworkTime);

                    // 2043: the reply failed the message integrity check
                    if (networkException != null
                        && networkException.getErrorCode() == 2043) {
                        // Stats go out before the error, and the early return skips both parsing
                        // and the shared decision below.
                        DeltaChangesDownloaderTask.this.setOutputContextForDownloadStats();
                        raiseDownloadError(networkException);
                        return;
                    }

                    // The body is parsed only when the reply counts as valid and is not empty;
                    // otherwise no data keys are written.
                    if (CommonUtils.isValidResponseReceived(networkException)
                            && !CommonUtils.isNullOrEmptyString(jsonString)) {
                        setOutputContextFromJSONString(jsonString, syncObject);
                    }
                }
                catch (OfflineObjectsException offlineException) {
                    offlineObjectsException = offlineException;
                }

                // No network error and no parsing error ends the task; otherwise the stats are
                // published first, and a network error takes priority over a parsing error when
                // choosing what to raise.
                if (networkException == null && offlineObjectsException == null){
                    DeltaChangesDownloaderTask.this.setState(TaskState.Ended);
                }
                else{
                    DeltaChangesDownloaderTask.this.setOutputContextForDownloadStats();
                    if (networkException == null)
                        DeltaChangesDownloaderTask.this.raiseDownloadError(offlineObjectsException);
                    else
                        DeltaChangesDownloaderTask.this.raiseDownloadError(networkException);
                }
            }
        }, syncOptionsDownload);

    }

    /**
     * Lets the sync object parse the reply and fill in the batch stats, then writes the data,
     * errors, metadata, stats and batch context to the output under fixed keys.
     */
    private void setOutputContextFromJSONString(String jsonString, ISyncableObject syncObject)
            throws OfflineObjectsException {

        long parseResponseStartTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance().logPerformance(
                "ParsingDownloadResponse",
                "Started");
        HashMap<String, Object> parsedResponse = syncObject.parseDownloadResponse(jsonString,
                downloadStats);
        // The three parsed entries are cast without checks; a missing entry is stored as null.
        List dataObjects = (List) parsedResponse.get("dataObjects");
        DownloadResponseMetadata downloadResponseMetadata = (DownloadResponseMetadata) parsedResponse
                .get("metadataObject");
        List downloadErrors = (List) parsedResponse.get("downloadBatchErrors");

        long parsingTime = KNYPerformanceUtils.getElapsedTime(parseResponseStartTime);
        SyncLogger.getSharedInstance().logPerformance(
                "ParsingDownloadResponse",
                parsingTime + " ms");
        StatsUtils.setResponseParsingTimeForGivenBatch(downloadStats, parsingTime);
        this.outputContext.put("dataObjects", dataObjects);
        this.outputContext.put("downloadBatchErrors", downloadErrors);
        this.outputContext.put("downloadResponseMetadata", downloadResponseMetadata);
        // Tells the next step that this output is a data download.
        this.outputContext.put("DelegateTaskCommand",
                DelegateTaskCommand.DataDownload);
        this.outputContext.put("downloadStats", this.downloadStats);
        SyncContext syncContext = RequestResponseUtils.getSyncContext(downloadResponseMetadata);
        // When the metadata yields no sync context, the batch_context key is still written, with a
        // null value.
        this.outputContext.put("batch_context", syncContext != null ? syncContext.getBatchContext() : null);
        // Passes the input value through as it is, not the parsed integer.
        this.outputContext.put("downloadBatchNumber", this.inputContext.get("downloadBatchNumber"));
    }

    private void raiseDownloadError(Throwable cause) {
        this.raiseError(cause);
    }

    /**
     * Used on every failure path so the batch's timings are still published even though no data
     * is.
     */
    private void setOutputContextForDownloadStats() {
        this.outputContext.put("downloadStats", this.downloadStats);
    }
}
