/*
 * Builds an upload request body as JSON, with a check for whether any records are waiting to be
 * sent.
 */
package sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

public interface IUploadRequestBuilder {
    boolean areThereRecordsToUpload() throws OfflineObjectsException;
    JSONObject getUploadRequestJson() throws OfflineObjectsException;
}
