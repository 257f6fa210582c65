/*
 * Holds one upload cache entry: the owning object's name and sync level, the stored request body,
 * its request id and a JSON request context. One constructor reads these from a live sync object
 * before caching, and the other rebuilds an entry from stored column values.
 * getUploadCacheObjectAsKeyValuePairs produces the column map that the insert statement consumes.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class UploadCacheObject {

    private String objectName;
    private String objectType;
    private String requestBody;
    private String requestCacheId;
    private String requestContext;

    /**
     * Constructor for creating an upload cache entry from a sync object
     */
    public UploadCacheObject(ISyncableObject object, String requestBody, String requestCacheId, String requestContext) {
        this.objectName = object.getFullyQualifiedName();
        // The type is the sync level's text form, stored and later read back as plain text.
        this.objectType = object.getSyncLevel().toString();
        this.requestBody = requestBody;
        this.requestCacheId = requestCacheId;
        this.requestContext = requestContext;
    }

    /**
     * Constructor for an upload cache entry fetched from the database
     */
    public UploadCacheObject(String objectName, String objectType, String requestBody, String requestCacheId, String requestContext) {
        this.objectName = objectName;
        this.objectType = objectType;
        this.requestBody = requestBody;
        this.requestCacheId = requestCacheId;
        this.requestContext = requestContext;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getRequestCacheId() {
        return requestCacheId;
    }

    public String getRequestContext() {
        return requestContext;
    }

    //This method is used get the dictonary representation of upload cache object properties
    public Map<String, Object> getUploadCacheObjectAsKeyValuePairs() {
        // Keys are the table's column names. The reattempt count starts at 0 and last_attempted at
        // the current time, so writing an entry again through insert-or-replace resets both.
        return new HashMap<String, Object>() {{
            put("object_name", getObjectName());
            put("object_type", getObjectType());
            put("request_body", getRequestBody());
            put("request_id", getRequestCacheId());
            put("request_context", getRequestContext());
            put("no_of_reattempts", 0);
            put("last_attempted", CommonUtils.getCurrentTimeStampAsString());
        }};
    }

}
