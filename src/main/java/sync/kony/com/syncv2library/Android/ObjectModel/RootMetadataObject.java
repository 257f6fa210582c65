package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Provides the method to parse the meta-data information for each object service.
 *
 */
public class RootMetadataObject {
    private LinkedHashMap<String, NamespaceMetadata> namespaceMetadataDictionary;
    private String timestamp;
    private int opStatus;
    private int httpStatusCode;
    /**
     * This field is overwritten in pass 1; a value of false means the "uploadCache" key was
     * missing or was not "true".
     */
    private boolean isUploadCacheEnabled = false;

    /* Public Methods */

    /**
     * Constructs an empty instance of the {@code RootMetadataObject} class.
     */
    public RootMetadataObject() {
        // An 8 is only an initial capacity. The LinkedHashMap keeps namespaces in server order,
        // and positional access by index depends on that order.
        namespaceMetadataDictionary = new LinkedHashMap<>(8);
    }

    /**
     * Constructs an instance of the {@code RootMetadataObject} class from the JSON
     * dictionary supplied as argument
     *
     * @param jsonDictionary dictionary from which the instance of the class
     *                       is to be constructed
     * @throws OfflineObjectsException if the meta-data information cannot be parsed
     */
    public RootMetadataObject(JSONObject jsonDictionary) throws OfflineObjectsException {
        this();
        // The pass order matters. Pass 1 creates every namespace and object; pass 2 resolves
        // relationships by looking up other objects, so all of them must exist first; pass 3 sorts
        // hierarchies that depend on relationships and dependency maps already being filled.
        runPass1(jsonDictionary);
        runPass2();
        runPass3();
    }

    /**
     * Provides the operation status on the meta-data information received from the server
     *
     * @return operation status on the meta-data information received from the server
     */
    public int getOpStatus() {
        return opStatus;
    }

    /**
     * Provides the HTTP response code from the server when getting meta-data
     *
     * @return HTTP response code
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * Provides the timestamp of the meta-data from the server
     *
     * @return timestamp of the meta-data from the server
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Indicates if upload cache is enabled for the object service or not
     *
     * @return {@code true} if upload cache is enabled; {@code false} otherwise.
     */
    public boolean isUploadCacheEnabled() {
        return isUploadCacheEnabled;
    }

    /**
     * Provides the dictionary of namespace metadata for each namespace in the object service
     *
     * @return dictionary of namespace metadata
     */
    public LinkedHashMap<String, NamespaceMetadata> getNamespaceMetadataDictionary() {
        return namespaceMetadataDictionary;
    }

    /* Private Methods */

    /**
     * Provides the meta-data of the namespace object at the specified index
     *
     * @param index index of the desired namespace object
     * @return the namespace meta-data object at the index
     */
    private NamespaceMetadata namespaceAtIndex(int index) {
        // Each call copies all values into a new array, so looping over every index costs
        // quadratic time in the number of namespaces.
        return (index >= 0 && index < namespaceMetadataDictionary.size()) ? (NamespaceMetadata) namespaceMetadataDictionary.values().toArray()[index] : null;
    }

    /**
     * Provides the object metadata at the specified index in the object service
     *
     * @param index index of the object metadata
     * @return the object metadata at the index in the object service
     */
    @SuppressWarnings("boxing")
    public ObjectMetadata getObjectAt(int index) {
        if (index < 0)
            return null;

        int leftOver = index;

        // Objects are numbered across all namespaces in order. For example, with namespaces of 3
        // and 2 objects, index 4 gives leftOver 4-3=1, which is the second object of the second
        // namespace. An index at or past the total count returns null.
        for (int namespaceIndex = 0; namespaceIndex < namespaceMetadataDictionary.size(); namespaceIndex++) {
            NamespaceMetadata namespaceMetadata = namespaceAtIndex(namespaceIndex);
            int namespaceObjectCount = namespaceMetadata.getObjectMetadataDictionary().size();

            if (leftOver < namespaceObjectCount)
                return namespaceMetadata.objectAtIndex(leftOver);
            else
                leftOver -= namespaceObjectCount;
        }
        return null;
    }

    /**
     * Generates the DDL queries for all the objects in this
     * object service.
     *
     * @return DDLQuery list
     */
    public List<String> generateDDLQueriesForObjects() {
        List<String> ddlQueries = new ArrayList<>(32);
        for (int i = 0; i < namespaceMetadataDictionary.size(); i++) {
            NamespaceMetadata namespaceMetadata = namespaceAtIndex(i);
            ddlQueries.addAll(generateDDLQueriesForObjectsOfNamespace(namespaceMetadata));
        }
        return ddlQueries;
    }

    /**
     * Provides an array of table DDL queries for all objects in the namespace.
     *
     * @param namespaceMetadata namespace metadata
     * @return DDLQuery list
     *
     */
    private static List<String> generateDDLQueriesForObjectsOfNamespace(NamespaceMetadata namespaceMetadata) {
        List<String> ddlQueries = new ArrayList<>(32);
        int namespaceObjectCount = namespaceMetadata.getObjectMetadataDictionary().size();

        for (int objectIndex = 0; objectIndex < namespaceObjectCount; objectIndex++) {
            ObjectMetadata objectMetadata = namespaceMetadata.objectAtIndex(objectIndex);
            ddlQueries.addAll(getDDLQueriesForObjectMetadata(objectMetadata));
        }
        return ddlQueries;
    }

    /**
     * Provides the DDL queries for the object metadata supplied as argument
     *
     * @param objectMetadata object whose DDL queries are to be returned
     * @return DDLQuery list
     *
     */
    private static List<String> getDDLQueriesForObjectMetadata(ObjectMetadata objectMetadata) {
        return objectMetadata.getDDLQueries();
    }

    /**
     * Gets the object metadata based on the fullyQualifiedName string.The fullyQualifiedName string format is:"namespacename.objectName"
     *
     * @param fullyQualifiedName the object's name - this name is the fullyQualifiedName of the object
     * @return the object with matching name, null if the object is not found or if the input is invalid
     */
    public ObjectMetadata objectMetadata(String fullyQualifiedName) {
        // The name is split into namespace and object parts; a missing namespace part falls back
        // to "kony_unnamed" below.
        String objectName = MetadataUtils.objectNameFromFullyQualifiedName(fullyQualifiedName);
        return objectMetadata(MetadataUtils.namespaceNameFromFullyQualifiedName(fullyQualifiedName), objectName);
    }

    /**
     * Provides the ObjectMetadata for the specified object of the namespace. If the namespace name is not specified, kony_unnamed is assumed to be the namespace name
     *
     * @param namespaceName name of the namespace
     * @param objectName name of the specified object
     * @return the ObjectMetadata for the object in the namespace
     */
    private ObjectMetadata objectMetadata(String namespaceName, String objectName) {
        // Namespaces parsed without a name are stored under "kony_unnamed", so lookups with no
        // namespace resolve to them.
        namespaceName = CommonUtils.isNullOrEmptyString(namespaceName) ? "kony_unnamed" : namespaceName;
        ObjectMetadata objectMetadata = null;

        // A null or empty object name returns null without touching the dictionary.
        if (!CommonUtils.isNullOrEmptyString(objectName)) {
            NamespaceMetadata namespaceMetadata = namespaceMetadataDictionary.get(namespaceName);

            if (null != namespaceMetadata)
                objectMetadata = namespaceMetadata.getObjectMetadataDictionary().get(objectName);
        }
        return objectMetadata;
    }

    /**
     * Used to parse the meta-data received from the server during the first pass to
     * populate various portions of the meta-data object
     *
     * @param jsonDictionary the dictionary from which the meta-data object is to be populated
     * @throws OfflineObjectsException if the root metadata cannot be parsed
     */
    private void runPass1(JSONObject jsonDictionary) throws OfflineObjectsException {
        populateNetworkMetadataFromJSONDictionary(jsonDictionary);
        populateNamespaceMetadataDictionaryFromJSONDictionary(jsonDictionary);
        populateIsCachingEnabled(jsonDictionary);
    }

    /**
     * Sets the flag for upload caching, if enabled.
     *
     * @param jsonDictionary metadata response
     */
    private void populateIsCachingEnabled(JSONObject jsonDictionary) {
        // Only the string "true", in any letter case, enables caching; a missing key gives "" and
        // so false.
        isUploadCacheEnabled = Boolean.parseBoolean(jsonDictionary.optString("uploadCache"));
    }

    /**
     * Populates the network metadata from the dictionary containing the metadata received from the server
     *
     * @param jsonDictionary the dictionary from which the meta-data object is to be populated
     * @throws OfflineObjectsException if the root metadata key TIMESTAMP cannot be parsed
     */
    private void populateNetworkMetadataFromJSONDictionary(JSONObject jsonDictionary) throws OfflineObjectsException {
        // opstatus defaults to 0 and httpStatusCode to 200 when absent, but timestamp is required.
        opStatus = jsonDictionary.optInt("opstatus", 0);
        timestamp = jsonDictionary.optString("timestamp", "");
        httpStatusCode = jsonDictionary.optInt("httpStatusCode", 200);
        if (CommonUtils.isNullOrEmptyString(timestamp)) {
            OfflineObjectsException serializationException = new OfflineObjectsException(2341, "OfflineObjectsError",
                    "Metadata JSON from server does not contain TIMESTAMP key");
            throw serializationException;
        }
    }

    /**
     * Populates the namespace metadata dictionary from the dictionary containing the metadata received from the server
     *
     * @param jsonDictionary the dictionary from which the namespace metadata object is to be populated
     * @throws OfflineObjectsException if key NAMESPACES cannot be parsed
     */
    private void populateNamespaceMetadataDictionaryFromJSONDictionary(JSONObject jsonDictionary) throws OfflineObjectsException {
        JSONArray namespaces = jsonDictionary.optJSONArray("namespaces");

        // A missing or empty "namespaces" array is fatal, with error 2344.
        if ((namespaces != null) && (namespaces.length() > 0)) {
            try {
                for (int i = 0; i < namespaces.length(); i++) {
                    JSONObject namesapceJSONDict = namespaces.getJSONObject(i);
                    NamespaceMetadata namespaceMetadata = namespaceMetadataObjectFromJSONDictionary(namesapceJSONDict);
                    String namespaceName = namespaceMetadata.getName();
                    // A namespace with a later duplicate name replaces the earlier one while
                    // keeping its original position in the map.
                    if (CommonUtils.isNullOrEmptyString(namespaceName))
                        namespaceMetadataDictionary.put("kony_unnamed", namespaceMetadata);
                    else namespaceMetadataDictionary.put(namespaceName, namespaceMetadata);
                }
            } catch (JSONException jsonException) {
                OfflineObjectsException syntheticError =
                        new OfflineObjectsException(2344, "OfflineObjectsError", "Namespace cannot be null or empty in the metadata", jsonException);
                throw syntheticError;
            }
        } else {
            OfflineObjectsException offlineObjectsError = new OfflineObjectsException(2344, "OfflineObjectsError", "Namespace cannot be null or empty in the metadata");

            throw offlineObjectsError;
        }
    }

    /**
     * Creates and returns the namespace metadata object from the JSON dictionary
     *
     * @param namespaceJSONDict dictionary from which the namespace metadata object is to be created
     * @return the newly created namespace metadata object
     * @throws OfflineObjectsException if the root metadata cannot be parsed
     */
    private NamespaceMetadata namespaceMetadataObjectFromJSONDictionary(JSONObject namespaceJSONDict) throws OfflineObjectsException {
        return new NamespaceMetadata(namespaceJSONDict, this);
    }

    /**
     * Parses the meta-data received from the server during the second pass to
     * populate various portions of the meta-data object
     *
     * @throws OfflineObjectsException if the relationship JSON is malformed
     */
    private void runPass2() throws OfflineObjectsException {
        setupObjectRelationships();
    }

    /**
     * Parses the meta-data received from the server during the third pass to
     * populate various portions of the meta-data object
     */
    private void runPass3() {
        sortUploadHierarchies();
    }

    /**
     * Assigns to each namespace metadata object its sorted upload hierarchies
     */
    private void sortUploadHierarchies() {
        for (NamespaceMetadata namespaceMetadata : namespaceMetadataDictionary.values()) {
            namespaceMetadata.sortHierarchicalDependencyMapsByParentHierarchyFirst();
        }
    }

    /**
     * Sets up the relationships of every object in every namespace
     *
     * @throws OfflineObjectsException if the relationship JSON is malformed
     */
    private void setupObjectRelationships() throws OfflineObjectsException {
        for (NamespaceMetadata namespaceMetadata: namespaceMetadataDictionary.values()) {
            LinkedHashMap<String, ObjectMetadata> objectMetadataDictionary = namespaceMetadata.getObjectMetadataDictionary();

            for (ObjectMetadata objectMetadata: objectMetadataDictionary.values()) {
                setupRelationshipForObject(objectMetadata);
            }
        }
    }

    /**
     * Sets up the relationship for the object supplied as argument
     *
     * @param sourceObject object whose relationships are to be set up
     * @throws OfflineObjectsException if the relationship JSON is malformed
     */
    private static void setupRelationshipForObject(ObjectMetadata sourceObject) throws OfflineObjectsException {
        try {
            JSONArray childRelationships = sourceObject.getRawChildRelationships();
            for (int relationIndex = 0; relationIndex < childRelationships.length(); relationIndex++) {
                JSONObject relationDict = childRelationships.getJSONObject(relationIndex);
                // optString returns "" for a missing key, so valueOf throws and the error is
                // reported as an invalid type.
                RelationshipType relationshipType = RelationshipType.valueOf(relationDict.optString("type"));
                // Relationship also checks the type, so the else branch here matters only for enum
                // constants other than these three.
                if (relationshipType == RelationshipType.OneToMany || relationshipType == RelationshipType.ManyToOne || relationshipType == RelationshipType.OneToOne) {
                    Relationship relationship = new Relationship(sourceObject, relationDict);
                    addParentAndChildRelationship(relationship);
                } else {
                    SyncLogger.getSharedInstance().logError("rootMetadataObject","Relationship type should be either one2many/many2one.");
                    OfflineObjectsException syntheticError = new OfflineObjectsException(2346, "OfflineObjectsError",
                            "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'");
                    throw syntheticError;
                }
            }
        } catch (IllegalArgumentException e) {
            SyncLogger.getSharedInstance().logError("rootMetadataObject","Relationship type should be either one2many/many2one.");
            OfflineObjectsException syntheticError = new OfflineObjectsException(2346, "OfflineObjectsError",
                    "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'", e);
            throw syntheticError;
        } catch (JSONException e) {
            OfflineObjectsException syntheticError = new OfflineObjectsException(2338, "OfflineObjectsError",
                    "Error parsing relationships", e);
            throw syntheticError;
        }
    }

    /**
     * Establishes a parent-child relationship between the two objects of the relationship
     *
     * @param relationship relationship for which the parent and child objects are to be set
     */
    private static void addParentAndChildRelationship(Relationship relationship) {
        // OneToOne was turned into OneToMany by the constructor, so only ManyToOne reaches the
        // else branch, which swaps the parent and child roles.
        if (relationship.getType() == RelationshipType.OneToMany) {
            addRelationshipToParent(relationship, relationship.getSourceObject());
            addRelationshipToChild(relationship, relationship.getTargetObject());
        } else {
            addRelationshipToParent(relationship, relationship.getTargetObject());
            addRelationshipToChild(relationship, relationship.getSourceObject());
        }
    }

    /**
     * Adds the relationship supplied as argument to the parent object
     *
     * @param relationship relationship object
     * @param parentObject parent object for this relationship
     */
    private static void addRelationshipToParent(Relationship relationship, ObjectMetadata parentObject) {
        parentObject.addChildRelationship(relationship);
    }

    /**
     * Adds the relationship supplied as argument to the child object
     *
     * @param relationship relationship object
     * @param childObject child object for this relationship
     */
    private static void addRelationshipToChild(Relationship relationship, ObjectMetadata childObject) {
        childObject.addParentRelationship(relationship);
    }
}
