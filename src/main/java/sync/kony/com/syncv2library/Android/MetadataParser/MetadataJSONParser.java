/*
 * Turns offline objects metadata JSON text into a RootMetadataObject, rejecting null or empty
 * input with error code 2342 and reporting JSON failures as code 2339.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class MetadataJSONParser
{
    public static RootMetadataObject parse(String metadataJSONString) throws OfflineObjectsException {
        // Checked before parsing so that blank input is logged and gets its own error code.
        if(CommonUtils.isNullOrEmptyString(metadataJSONString)){
            SyncLogger.getSharedInstance().logError("MetadataJSONParser","Metadata JSON is invalid.");
            throw new OfflineObjectsException(2342, "OfflineObjectsError", "Empty root metadata");
        }
        try{
            JSONObject root = CommonUtils.getJSONObjectFromJSONString(metadataJSONString);
            // A JSONException from either call here is rethrown below as code 2339, with the
            // original as its cause.
            return new RootMetadataObject(root);
        }catch(JSONException e){
            throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata", e);
        }
    }
}
