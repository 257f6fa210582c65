/*
 * Collects an object's operations into an EnumMap keyed by KSObjectOperationType, looking each
 * type up in the JSON by its toString value. The get type is built with the $expand constructor of
 * OperationObject; every other type needs an "actions" array and is skipped without one.
 * getAllowedOperations returns the live key set, which iterates in enum declaration order.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;

public class Operations {

    private final String rootObjectName;
    private final Map<KSObjectOperationType, OperationObject> operationsMap = new EnumMap<>(KSObjectOperationType.class);

    public String getHierarchyRootObjectName() {
        return rootObjectName;
    }

    public Operations(JSONObject operationsJSON, Map<String, List<String>> forwardDependencyMap, Map<String, List<String>> reverseDependencyMap, String rootObject) throws JSONException {
        this.rootObjectName = rootObject;
        // The root name is stored even when the JSON is null, which then leaves the map empty.
        if(operationsJSON == null) {
            return;
        }

        JSONObject specificOperationJSON = null;
        OperationObject operationObject = null;
        for(KSObjectOperationType type : KSObjectOperationType.values()) {
            // A type absent from the JSON, or whose value is not an object, gets no entry, so
            // getOperationObjectByType returns null for it.
            specificOperationJSON = operationsJSON.optJSONObject(type.toString());
            if(specificOperationJSON == null) {
                continue;
            }

            if(KSObjectOperationType.get == type) {
                operationObject = new OperationObject(specificOperationJSON);
                setOperationObjectByType(KSObjectOperationType.get, operationObject);
            }

            else {
                // optJSONArray returns null instead of throwing, so an operation without an
                // "actions" entry is skipped.
                if(specificOperationJSON.optJSONArray("actions") == null) {
                    continue;
                }
                operationObject = new OperationObject(specificOperationJSON, forwardDependencyMap, reverseDependencyMap, rootObject);
                setOperationObjectByType(type, operationObject);
            }
        }
    }

    public OperationObject getOperationObjectByType(KSObjectOperationType type) {
        return operationsMap.get(type);
    }

    private void setOperationObjectByType(KSObjectOperationType type, OperationObject operationObject) {
        operationsMap.put(type, operationObject);
    }

    public Set<KSObjectOperationType> getAllowedOperations() {
        return operationsMap.keySet();
    }
}
