/*
 * Upload contract for a syncable object. It picks the records for a batch, wraps them into a
 * request with extra parameters, parses the server reply into a map, and is then given the
 * uploaded records together with the response metadata.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Capabilities.ICommonCapabilities;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

public interface IUploadableObject extends ICommonCapabilities {
    ArrayList<SDKObject> objectsToUpload(SyncBatch batch, UploadBatchParams uploadBatchParams) throws OfflineObjectsException;
    /**
     * Takes the concrete UploadResponseMetadata rather than the IUploadResponseMetadata interface.
     * Unlike the other three methods, it declares no checked exception.
     */
    void onObjectsUpload(List<SDKObject> schemaObjects, UploadResponseMetadata uploadResponseMetadata);
    HashMap<String, Object> createUploadRequest(SyncBatch batch, UploadBatchParams uploadBatchParams, Map<String, Object> parameters) throws OfflineObjectsException;
    HashMap<String, Object> parseUploadResponse(String response) throws OfflineObjectsException;
}
