package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;

/**
 * Provides the set of supported objects operations in metadata for each operation type.
 *
 */
public class SupportedObjects {

    /**
     * EnumMap keeps keys in enum declaration order. A type with no objects has no entry, so the
     * getter returns null, not an empty list.
     */
    private final Map<KSObjectOperationType, List<OperationObject>> operationsMap;
    private final Map<String, List<String>> forwardHierarchicalDependencyMap;
    private final Map<String, List<String>> reverseHierarchicalDependencyMap;
    private final String rootObjectName;

    /**
     * Constructs an instance of {@code SupportedObjects} class
     *
     * @param supportedObjects     object containing the list of supported objects
     * @param forwardHierarchy     definition of object's parent hierarchy
     * @param reverseHierarchy     definition of object's child hierarchy
     * @param hierarchyRootObject  name of the root object of the hierarchy
     * @throws JSONException if the JSON data is malformed
     */
    public SupportedObjects(JSONArray supportedObjects, Map<String, List<String>> forwardHierarchy, Map<String, List<String>> reverseHierarchy, String hierarchyRootObject) throws JSONException {
        operationsMap = new EnumMap<>(KSObjectOperationType.class);
        rootObjectName = hierarchyRootObject;
        // The maps are kept by reference, not copied. Population below changes them, so the
        // caller's maps see the new root-object dependencies.
        forwardHierarchicalDependencyMap = forwardHierarchy;
        reverseHierarchicalDependencyMap = reverseHierarchy;

        // A null array leaves operationsMap empty, which is not an error.
        if (supportedObjects != null)
            populateOperationObjects(supportedObjects);
    }

    /**
     * Provides the list of supported objects by operation type
     *
     * @param operationType operation type
     * @return list of supported objects by operation type
     */
    public List<OperationObject> getSupportedObjectsByType(KSObjectOperationType operationType) {
        return operationsMap.get(operationType);
    }

    /**
     * Provides the name of the root object of the hierarchy
     *
     * @return name of root object
     */
    public String getHierarchyRootObjectName() {
        return rootObjectName;
    }

    /**
     * Adds the supported objects in a operation by object type level.
     *
     * @param objectOperationType operation type
     * @param operationObject     operation object
     */
    private void addSupportedObjectsByType(KSObjectOperationType objectOperationType, final OperationObject operationObject) {
        List<OperationObject> currentOperationObjects = operationsMap.get(objectOperationType);

        if (currentOperationObjects == null) {
            // An anonymous ArrayList subclass with an initializer block creates the list already
            // holding its first element.
            operationsMap.put(objectOperationType, new ArrayList<OperationObject>() {
                {
                    add(operationObject);
                }
            });
        } else {
            currentOperationObjects.add(operationObject);
        }
    }

    /**
     * Populate {@code OperationObject} instances from JSON
     *
     * @param supportedObjects object containing the list of supported objects
     * @throws JSONException if the JSON data is malformed
     */
    private void populateOperationObjects(JSONArray supportedObjects) throws JSONException {
        for (int index = 0; index < supportedObjects.length(); index++) {
            JSONArray type = supportedObjects.getJSONObject(index).getJSONArray("type");
            JSONArray supportedObjectsArr = supportedObjects.getJSONObject(index).getJSONArray("supportedObjects");

            for (int operationObjectIndex = 0; operationObjectIndex <  supportedObjectsArr.length(); operationObjectIndex++) {
                JSONObject supportedObject = supportedObjectsArr.getJSONObject(operationObjectIndex);
                // Each OperationObject receives the maps before its own dependency is pushed, so
                // it sees only the entries added by earlier objects.
                OperationObject operation = new OperationObject(supportedObject, forwardHierarchicalDependencyMap, reverseHierarchicalDependencyMap, rootObjectName);

                // Every supported object is linked to the root both ways: object to root in the
                // reverse map, root to object in the forward map.
                pushObjectDependenciesToDependencyMaps(operation);

                for (int typeIndex = 0; typeIndex < type.length(); typeIndex++) {
                    // valueOf throws IllegalArgumentException for an unknown type name, and that
                    // exception is not a JSONException. One object listed under several types is
                    // added to each of those lists.
                    addSupportedObjectsByType(KSObjectOperationType.valueOf(type.getString(typeIndex)), operation);
                }
            }
        }
    }

    /**
     * Loads child and parent dependency maps with the dependencies of the operation object supplied as argument
     * @param operationObject operation object
     */
    private void pushObjectDependenciesToDependencyMaps(OperationObject operationObject) {
        addObjectDependenciesToDependencyMap(reverseHierarchicalDependencyMap, operationObject.getName(), rootObjectName);
        addObjectDependenciesToDependencyMap(forwardHierarchicalDependencyMap, rootObjectName, operationObject.getName());
    }

    /**
     * Adds the destination object to the list of dependencies of the base object in the dependency map
     * @param dependencyMap dependency map to be updated with the new dependency entry
     * @param from base object for the new dependency entry
     * @param to destination object for the new dependency entry
     */
    private static void addObjectDependenciesToDependencyMap(Map<String, List<String>> dependencyMap, String from, String to) {
        List<String> objectNames = dependencyMap.get(from);

        // A put happens only when a new name is added, so a fresh list is stored only if it gets
        // its first entry.
        if (objectNames == null)
            objectNames = new ArrayList<>(32);

        if (!objectNames.contains(to)) {
            objectNames.add(to);
            dependencyMap.put(from, objectNames);
        }
    }
}
