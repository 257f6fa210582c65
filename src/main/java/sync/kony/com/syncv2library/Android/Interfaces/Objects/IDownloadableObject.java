package sync.kony.com.syncv2library.Android.Interfaces.Objects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Capabilities.ICommonCapabilities;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * Download side of a syncable object: build the request, parse each batch response, and keep the
 * delta context between downloads.
 */
public interface IDownloadableObject extends ICommonCapabilities {
    HashMap<String, Object> createDownloadRequest(Map<String, Object> syncContext) throws OfflineObjectsException;

    /**
     * Builds the key-value pairs (to be used as the body of the download request).
     * @param customparameters custom parameters to be applied to the request body
     * @return JSON representation of the request body parameters
     */
    String buildDownloadRequestBodyParam(List<HashMap<String,Object>> customparameters) throws OfflineObjectsException;

    /**
     * Parses one batch's response text; the batch argument ties parsed results to that batch.
     */
    HashMap<String, Object> parseDownloadResponse(String response, SyncBatch batch) throws OfflineObjectsException;
    /**
     * Stores the sync context from a download so getDeltaContext can return it for the next
     * request.
     */
    void persistDeltaContext(SyncContext syncContext) throws OfflineObjectsException;
    List<HashMap<String, Object>> getDeltaContext() throws OfflineObjectsException;
}
