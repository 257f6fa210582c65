package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object's part of an object service download response: the object's download response
 * with its "name".
 */
public class ObjectsInOSDownloadResponse extends ObjectDownloadResponse {
    private final String name;

    public ObjectsInOSDownloadResponse(JSONObject object) throws JSONException {
        super(object);
        name = DownloadResponseMetadata.optString(object, "name");
    }

    public String getName() {
        return name;
    }
}
