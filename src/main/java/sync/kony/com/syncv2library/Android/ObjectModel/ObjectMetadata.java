/*
 * Builds the model of one object from its metadata JSON. The constructor reads the name, offline
 * flag and cache timeout, then fills the attributes with their non-nullable and BLOB subsets, the
 * primary key, the raw relationships, the operations, the action and the soft delete field, in
 * that order because the key and the soft delete field look names up in the attributes. Missing
 * required parts become OfflineObjectsException with code 2400, 2336, 2338 or 2339. The parent and
 * child Relationship lists start empty and grow through the add methods, and getDDLQueries hands
 * the finished object to SQLQueryCreator.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class ObjectMetadata {
    private final String TAG = ObjectMetadata.class.getName();
    private NamespaceMetadata parentNamespaceMetadata;
    private String name;
    /**
     * Filled lazily by getFullyQualifiedName; nothing in the constructor calls it, so it stays
     * null while parsing.
     */
    private String fullyQualifiedName = null;
    private String version;
    private boolean offline;
    private int cacheTimeout;
    private String objectServiceName;
    /**
     * All three maps are keyed by attribute name, and the non-nullable and binary maps hold the
     * same ObjectAttribute instances as this one.
     */
    private LinkedHashMap<String, ObjectAttribute> attributes;
    private LinkedHashMap<String, ObjectAttribute> nonNullableAttributes;
    private HashMap<String, ObjectAttribute> binaryAttributes;
    private PrimaryKey primaryKey;
    private List<Relationship> parentRelationships;
    private List<Relationship> childRelationships;
    /**
     * Kept as the unparsed "relationships" array; no Relationship objects are built from it in
     * this class.
     */
    private JSONArray rawChildRelationships;
    private ObjectAttribute softDeleteField;
    private Operations operations;
    private Action action;
    private String endpointURL;

    public ObjectMetadata(JSONObject jsonObject, NamespaceMetadata parentNamespace) throws OfflineObjectsException{
        parentNamespaceMetadata = parentNamespace;
        childRelationships = new ArrayList<>(8);
        parentRelationships = new ArrayList<>(8);
        attributes = new LinkedHashMap<>(32);
        nonNullableAttributes = new LinkedHashMap<>(32);
        binaryAttributes = new HashMap<>();
        // The null fallback makes a missing key null, so missing and empty names both fail with
        // 2400 before anything else is parsed.
        String name_json = jsonObject.optString("name", null);
        if(CommonUtils.isNullOrEmptyString(name_json)){
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "SDK Object name cannot be nil/empty.");
        }
        setName(name_json);

        // An object is offline unless the JSON says otherwise, and an absent cache_timeout gives
        // 0.
        offline = jsonObject.optBoolean("offline", true);
        cacheTimeout = jsonObject.optInt("cache_timeout", 0);

        // Attributes must be filled first: populatePrimaryKey passes the attribute map to
        // PrimaryKey, and populateSoftDeleteField looks its field up in it.
        populateAttributes(jsonObject);
        populatePrimaryKey(jsonObject);
        populateRawRelationshipsFromJSONDictionary(jsonObject);
        populateOperations(jsonObject);
        // An absent "action" key hands an empty string to Action.lookup.
        action = Action.lookup(jsonObject.optString("action"));
        populateSoftDeleteField(jsonObject); //Make sure this is after attributes population
        SyncLogger.getSharedInstance().logDebug(TAG, "Parse completed for object metadata " +  fullyQualifiedName);
    }

    public String getName() {
        return name;
    }

    /**
     * Repeats the constructor's check, so the name can never be set to null or empty.
     */
    private void setName(String name) throws OfflineObjectsException {
        if(CommonUtils.isNullOrEmptyString(name)){
            SyncLogger.getSharedInstance().logError(TAG, "Object name is null or empty");
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "SDK Object name cannot be nil/empty.");
        }
        this.name = name;
    }

    public String getEndpointURL() {
        return endpointURL;
    }

    public void setEndpointURL(String endpointURL) {
        this.endpointURL = endpointURL;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion(){
        return this.version;
    }

    public boolean isOffline() {
        return offline;
    }

    private void setOffline(boolean offline) {
        this.offline = offline;
    }

    public int getCacheTimeout() {
        return cacheTimeout;
    }

    private void setCacheTimeout(int cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    public String getObjectServiceName() {
        return objectServiceName;
    }

    public void setObjectServiceName(String objectServiceName) {
        this.objectServiceName = objectServiceName;
    }

    public LinkedHashMap<String, ObjectAttribute> getAttributes() {
        return attributes;
    }

    public LinkedHashMap<String, ObjectAttribute> getNonNullableAttributes() {
        return nonNullableAttributes;
    }

    public NamespaceMetadata getParentNamespaceMetadata() {
        return parentNamespaceMetadata;
    }

    private void setParentNamespaceMetadata(NamespaceMetadata parentNamespaceMetadata) {
        this.parentNamespaceMetadata = parentNamespaceMetadata;
    }

    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public ObjectAttribute getSoftDeleteField() {
        return softDeleteField;
    }

    public Operations getOperations() {
        return operations;
    }

    public HashMap<String, ObjectAttribute> getBinaryAttributes() {
        return binaryAttributes;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Combines the namespace's getName, which is an empty string for an unnamed namespace, with
     * the object name. An empty result is not cached and is recomputed on the next call; a parent
     * namespace is required.
     */
    public String getFullyQualifiedName() {
        if(CommonUtils.isNullOrEmptyString(fullyQualifiedName)) {
            fullyQualifiedName = MetadataUtils.normalizedFullyQualifiedName(parentNamespaceMetadata.getName(), name);
        }
        return fullyQualifiedName;
    }

    public List<Relationship> getParentRelationships() {
        return parentRelationships;
    }

    public List<Relationship> getChildRelationships() {
        return childRelationships;
    }

    public JSONArray getRawChildRelationships(){
        return this.rawChildRelationships;
    }

    private void populateRawRelationshipsFromJSONDictionary(JSONObject jsonObject) throws OfflineObjectsException {
        try
        {
            // getJSONArray throws when "relationships" is absent or not an array, so every object
            // must carry one, even if empty; otherwise parsing fails with 2338.
            rawChildRelationships = jsonObject.getJSONArray("relationships");
            SyncLogger.getSharedInstance().logTrace(TAG, "Saved raw child relationships for object metadata "+ fullyQualifiedName);
        }
        catch(JSONException e)
        {
            SyncLogger.getSharedInstance().logError(TAG, "Couldn't parse relationships due to " + e.getLocalizedMessage());
            throw new OfflineObjectsException(2338, "OfflineObjectsError", "Error parsing relationships", e);
        }
    }

    private void populateAttributes(JSONObject jsonObject) throws OfflineObjectsException {
        try {
            // getJSONArray throws when "fields" is missing, which surfaces as 2336; an empty array
            // leaves the attribute maps empty.
            JSONArray arrayOfFields = jsonObject.getJSONArray("fields");
            if (arrayOfFields != null && arrayOfFields.length() > 0) {
                attributes.clear();
                JSONObject fieldDict;
                ObjectAttribute attribute;
                for (int index = 0; index < arrayOfFields.length(); index++) {
                    fieldDict = arrayOfFields.getJSONObject(index);
                    attribute = new ObjectAttribute(fieldDict);
                    // Fields with an empty name go into none of the maps; a repeated name replaces
                    // the earlier entry in attributes.
                    if (!attribute.getName().isEmpty()) {
                        attributes.put(attribute.getName(), attribute);
                        if(!attribute.isNullable()){
                            nonNullableAttributes.put(attribute.getName(), attribute);
                        }
                        if (attribute.getDataType() == ObjectAttributeDataType.BLOB) {
                            binaryAttributes.put(attribute.getName(), attribute);
                        }
                    }
                }
            }
            SyncLogger.getSharedInstance().logTrace(TAG, "Parse completed for attributes in object metadata "+ fullyQualifiedName);
        }
        catch(JSONException e)
        {
            SyncLogger.getSharedInstance().logError(TAG, "Couldn't parse object attributes in object metadata " + fullyQualifiedName + ". Due to " + e.getLocalizedMessage());
            throw new OfflineObjectsException(2336, "OfflineObjectsError", "Error parsing object attributes in object metadata", e);
        }
    }

    private void populatePrimaryKey(JSONObject jsonObject){
        // The "key" array is optional, and without it primaryKey stays null; optString stores
        // non-string elements in their string form.
        JSONArray jsonArray =  jsonObject.optJSONArray("key");
        if(jsonArray!=null){
            int numberOfPrimaryKeys = jsonArray.length();
            List<String> primaryAttributes = new ArrayList<>(32);
            for(int i=0; i<numberOfPrimaryKeys; i++) {
                primaryAttributes.add(jsonArray.optString(i));
            }
            primaryKey = new PrimaryKey(primaryAttributes, attributes);
        }
    }

    private void populateSoftDeleteField(JSONObject jsonObject)throws OfflineObjectsException {
        // optString gives an empty string when the key is absent, which means no soft delete
        // field; a given name must match an attribute key exactly, otherwise parsing fails with
        // 2339.
        String softDeletedFieldName = jsonObject.optString("softdelete_field");
        if(!CommonUtils.isNullOrEmptyString(softDeletedFieldName)){
            ObjectAttribute attribute = attributes.get(softDeletedFieldName);
            if(attribute == null){
                SyncLogger.getSharedInstance().logError(TAG, "Soft delete field with name " + softDeletedFieldName + " does not exist.");
                throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata");
            }else{
                softDeleteField = attribute;
                // Marks the shared ObjectAttribute instance, so the flag is also visible through
                // getAttributes.
                softDeleteField.setSoftDeletable(true);
            }
        }
    }

    private void populateOperations(JSONObject jsonObject)throws OfflineObjectsException {
        JSONObject operationsJson = null;

        // A missing or non-object "operations" entry only logs a warning, as does an empty object;
        // both leave operations null, so callers of getOperations must handle null.
        try {
            operationsJson = jsonObject.getJSONObject("operations");
        } catch (JSONException e) {
            SyncLogger.getSharedInstance().logWarning(TAG, "Operations Key is missing in the metadata. This will disable hierarchical sync for the object: " + name + " Exception: "+e.getMessage());
        }

        if(operationsJson == null || operationsJson.length() <= 0) {
            SyncLogger.getSharedInstance().logWarning(TAG, "No operations are defined for the object with name: " + name);
            return;
        }

        try
        {
            // The namespace's dependency maps already exist although its constructor is still
            // running, because field initializers run before the constructor body; this object's
            // name becomes the hierarchy root name.
            this.operations = new Operations(operationsJson, parentNamespaceMetadata.getForwardHierarchicalDependencyMap(), parentNamespaceMetadata.getReverseHierarchicalDependencyMap(), name);
        }
        catch(JSONException e)
        {
            SyncLogger.getSharedInstance().logError(TAG, "Couldn't parse object attributes operations in object metadata " + fullyQualifiedName + ". Due to " + e.getLocalizedMessage());
            throw new OfflineObjectsException(2336, "OfflineObjectsError", "Error parsing object attributes in object metadata", e);
        }
    }

    public void addParentRelationship(Relationship relationship)
    {
        if(relationship != null)
            parentRelationships.add(relationship);
    }

    public void addChildRelationship(Relationship  relationship)
    {
        if(relationship != null)
            childRelationships.add(relationship);
    }

    /**
     * Returns one query from SQLQueryCreator per table type, in the order Main, Original, History,
     * built from the fully parsed object.
     */
    public List<String> getDDLQueries(){
        List<String> ddlQueries = new ArrayList<>(8);
        ddlQueries.add(SQLQueryCreator.getSqlQuery(this, TableType.Main));
        ddlQueries.add(SQLQueryCreator.getSqlQuery(this, TableType.Original));
        ddlQueries.add(SQLQueryCreator.getSqlQuery(this, TableType.History));
        return ddlQueries;
    }

}
