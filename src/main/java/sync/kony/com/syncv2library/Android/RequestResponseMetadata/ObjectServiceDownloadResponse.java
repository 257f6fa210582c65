package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download response of an object service: {"opstatus", ..., "objects": [{"name",
 * "opstatus", "errmsg", "records"}, ...]}. Objects stay null when the response has none.
 */
public class ObjectServiceDownloadResponse {
    private final List<ObjectsInOSDownloadResponse> objects;

    public ObjectServiceDownloadResponse(JSONObject response) throws JSONException {
        JSONArray objectsArray = response.optJSONArray("objects");
        if (objectsArray == null) {
            objects = null;
            return;
        }
        objects = new ArrayList<>(objectsArray.length());
        for (int i = 0; i < objectsArray.length(); i++) {
            objects.add(new ObjectsInOSDownloadResponse(objectsArray.getJSONObject(i)));
        }
    }

    public List<ObjectsInOSDownloadResponse> getObjects() {
        return objects;
    }
}
