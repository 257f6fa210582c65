/*
 * Holds one operation's name plus either the $expand value of a get operation or the
 * SupportedObjects parsed from the "actions" array of any other operation, depending on which
 * constructor Operations calls.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationObject {

    private String name = null;
    private String dollarExpandValue;
    private String rootObjectName = null;
    private SupportedObjects supportedObjects;

    public String getName() {
        return name;
    }

    public String getHierarchyRootObjectName()
    {
        return rootObjectName;
    }

    public SupportedObjects getSupportedObjects()
    {
        return supportedObjects;
    }

    public String getDollarExpandValue() {
        return dollarExpandValue;
    }

    /**
     * A null JSON leaves every field null. getString and getJSONArray throw JSONException when
     * "name" or "actions" is missing, and that propagates to the caller; dollarExpandValue stays
     * null here.
     */
    public OperationObject(JSONObject operationObjectJSON, Map<String, List<String>> forwardDependencyMap, Map<String, List<String>> reverseDependencyMap, String rootObject)
            throws JSONException
    {
        if(operationObjectJSON == null) {
            return;
        }
        this.rootObjectName = rootObject;
        name = operationObjectJSON.getString("name");

        JSONArray supportedObjectsArray = null;
        supportedObjectsArray = operationObjectJSON.getJSONArray("actions");
        if(supportedObjectsArray != null)
            supportedObjects = new SupportedObjects(supportedObjectsArray, forwardDependencyMap, reverseDependencyMap, rootObjectName);
    }

    public OperationObject(JSONObject operationObjectJSON) throws JSONException {
        if(operationObjectJSON == null) {
            return;
        }

        name = operationObjectJSON.getString("name");
        // optString yields an empty string when $expand is absent; rootObjectName and
        // supportedObjects stay null in this constructor.
        dollarExpandValue = operationObjectJSON.optString("$expand");
    }
}
