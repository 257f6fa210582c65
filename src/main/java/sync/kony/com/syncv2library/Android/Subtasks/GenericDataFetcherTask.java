/*
 * Task that fetches metadata JSON over HTTP GET and puts the response text into the task output.
 * validateInput reads metadata_url and version from the input context, and execute sends the
 * request with those values plus optional query parameters. The task itself is the network
 * callback, so completion happens asynchronously in onNetworkResponseReceived. There it either
 * raises an OfflineObjectsException or stores the response and marks the task Ended.
 */
package sync.kony.com.syncv2library.Android.Subtasks;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

public final class GenericDataFetcherTask extends Task implements INetworkSyncCallback {
	private String requestUrl;
	private String version;
	/**
	 * Set when execute starts and read in the callback to log how long the fetch took.
	 */
	private long genericDataFetchStartTime;
	private Context context;
	private final String TAG = GenericDataFetcherTask.class.getName();

	public GenericDataFetcherTask() {
		super("GenericDataFetcherTask");
	}

	@Override
	public void validateInput() throws InvalidTaskInputException {
		if (null == inputContext || inputContext.size() == 0) {
			throw new InvalidTaskInputException(new NullPointerException("Null/empty inputContext"));
		}

		// metadata_url must be present, a String, and non-empty; each failure wraps a different
		// exception type.
		if (!inputContext.keySet().contains("metadata_url")) {
			throw new InvalidTaskInputException(new UnsupportedOperationException("Could not find input parameter metadata_url"));
		} else {
			Object objMetaDataUrl = inputContext.get("metadata_url");
			if (objMetaDataUrl instanceof String) {
				requestUrl = String.valueOf(objMetaDataUrl);
				if (null == requestUrl || requestUrl.isEmpty()) {
					throw new InvalidTaskInputException(new NullPointerException("Found null/empty value for metadata_url"));
				}
			} else {
				throw new InvalidTaskInputException(new UnknownFormatConversionException("metadata_url is NOT a String"));
			}
		}

		// Any non-null value is accepted and turned into text with String.valueOf, so an Integer 2
		// becomes "2".
		if(null == this.inputContext.get("version")) {
			throw new InvalidTaskInputException(new NullPointerException(("Found null/empty value for version")));
		} else {
			version = String.valueOf(this.inputContext.get("version"));
		}
	}

	@Override
	public void execute() {
		genericDataFetchStartTime = System.currentTimeMillis();
		SyncLogger.getSharedInstance().logPerformance(TAG, "Initialized");

		// Reads the URL from the input context again, giving the same string validateInput
		// checked.
		requestUrl = String.valueOf(inputContext.get("metadata_url"));
		Map<String, Object> userInfo = new HashMap<>(2);
		// The application context reaches the network call through this userInfo map.
		userInfo.put("context",KSApplicationObject.getInstance().getApplicationContext());

		// Anonymous HashMap subclass filled in an instance initializer; the API version header
		// relies on validateInput having set version.
		Map<String, String> requestHeaders = new HashMap<String, String>() {
			{
				put("X-Kony-Service-Version", "2.0");
				put("X-Kony-API-Version", version);
			}
		};

		// queryParams must be a HashMap or absent, or the cast throws ClassCastException; passing
		// this makes onNetworkResponseReceived the completion callback.
		SyncNetworkUtils.GET(requestUrl, (HashMap<String, String>) requestHeaders, (HashMap<String, String>) inputContext.get("queryParams"), this, userInfo);
	}

	@Override
	public void onNetworkResponseReceived(String response, NetworkException error) {
		// Elapsed time is logged for both success and failure responses.
		SyncLogger.getSharedInstance().logPerformance(TAG, KNYPerformanceUtils.getElapsedTimeSince(genericDataFetchStartTime));
		if (null != error) {
			String errorMessage = "Failed to retrieve network response for Object Service:  " + inputContext.get("objectServiceName");
			SyncLogger.getSharedInstance().logError(TAG, errorMessage);
			// The network error's code and domain are kept, and the object service name is added
			// to its message.
			raiseError(new OfflineObjectsException(error.getErrorCode(), error.getDomain(), errorMessage + " " + error.getMessage()));
		} else {
			SyncLogger.getSharedInstance().logInfo(TAG, "Retrieved metadata JSON response for Object service, " + inputContext.get("objectServiceName"));
			// Later tasks read the raw JSON text under metadataJSONString; setting Ended
			// afterwards signals completion.
			outputContext.put("metadataJSONString", response);
			setState(TaskState.Ended);
		}
	}
}
