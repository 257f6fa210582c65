package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download response of one object: {"opstatus", "errmsg", "records": [...]}. Each record
 * becomes a Map of its fields, a nested array (the records of a child object, or a JSON array
 * value) a List, and JSON null becomes null. Records stay null when the response has none.
 */
public class ObjectDownloadResponse {
    private final int opstatus;
    private final String errmsg;
    private final List<Object> records;

    public ObjectDownloadResponse(JSONObject response) throws JSONException {
        opstatus = response.optInt("opstatus", 0);
        errmsg = DownloadResponseMetadata.optString(response, "errmsg");
        JSONArray recordsArray = response.optJSONArray("records");
        records = recordsArray != null ? toList(recordsArray) : null;
    }

    public int getOpstatus() {
        return opstatus;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<Object> getRecords() {
        return records;
    }

    static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.get(i)));
        }
        return list;
    }

    static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>(32);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(object.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
