package sync.kony.com.syncv2library.Android.Setup.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IBaseResponseMetadata;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import org.json.JSONArray;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Meta tables, object names and metadata checks used by setup and sync.
 */
public class MetadataUtils {

    private static final String TAG = MetadataUtils.class.getSimpleName();
    private static final String UNNAMED_NAMESPACE = "kony_unnamed";

    /**
     * The library's own tables, made at the latest schema version: the object services' metadata
     * and counters, each object's download context, the properties (schema version), the upload
     * cache and the downloaded binaries.
     */
    private static final String[] META_TABLE_QUERIES = {
            "CREATE TABLE IF NOT EXISTS [konysyncMETADATA] ( objectservicename TEXT PRIMARY KEY, metadatajson TEXT, timestamp TEXT,"
                    + " uploadsessionno INTEGER, replaysequencenumber INTEGER, lastgeneratedid INTEGER, version TEXT )",
            "CREATE TABLE IF NOT EXISTS [konysyncOBJECTDELTACONTEXT] ( objectname TEXT PRIMARY KEY, deltacontext TEXT, batchcontext TEXT )",
            "CREATE TABLE IF NOT EXISTS [konysyncPROPERTIES] ( key TEXT PRIMARY KEY, value TEXT  ) ",
            "CREATE TABLE IF NOT EXISTS [konysyncUPLOADCACHE] ( request_id TEXT PRIMARY KEY, object_name TEXT, object_type TEXT,"
                    + " request_body TEXT, request_context TEXT, no_of_reattempts INTEGER, last_attempted TEXT )",
            "CREATE TABLE IF NOT EXISTS [konysyncBLOBMANAGER] ( id TEXT PRIMARY KEY, filePath TEXT, state INTEGER, markForDeletion INTEGER )"
    };

    private MetadataUtils() {
    }

    /**
     * Creates the meta tables that are missing, in one transaction.
     */
    public static void setupMetaTables() throws OfflineObjectsException {
        List<String> queries = new ArrayList<>(META_TABLE_QUERIES.length);
        for (String query : META_TABLE_QUERIES) {
            queries.add(query);
        }
        KSSyncDatabaseHelper.executeQueriesAsTransaction(queries);
        SyncLogger.getSharedInstance().logDebug(TAG, "Meta tables are set up");
    }

    /**
     * The columns the library adds to an object's table of the given type, with their SQL types.
     */
    public static LinkedHashMap<String, String> getMetaAttributes(TableType tableType) {
        LinkedHashMap<String, String> metaAttributes = new LinkedHashMap<>(4);
        metaAttributes.put("konysyncchangetype", "INTEGER");
        if (tableType == TableType.History) {
            metaAttributes.put("replaysequencenumber", "INTEGER");
        }
        return metaAttributes;
    }

    /**
     * "namespace.object", or the object name alone for the unnamed namespace.
     */
    public static String normalizedFullyQualifiedName(String namespaceName, String objectName) {
        if (isKonyUnnamed(namespaceName)) {
            return objectName;
        }
        return namespaceName + "." + objectName;
    }

    /**
     * A name with the unnamed namespace's prefix loses it: "kony_unnamed.Orders" gives "Orders".
     */
    public static String normalizedFullyQualifiedName(String fullyQualifiedName) {
        return normalizedFullyQualifiedName(namespaceNameFromFullyQualifiedName(fullyQualifiedName),
                objectNameFromFullyQualifiedName(fullyQualifiedName));
    }

    /**
     * The part after the last dot, or the whole name when there is none.
     */
    public static String objectNameFromFullyQualifiedName(String fullyQualifiedName) {
        int dot = fullyQualifiedName.lastIndexOf('.');
        return dot < 0 ? fullyQualifiedName : fullyQualifiedName.substring(dot + 1);
    }

    /**
     * The part before the last dot, or "" when there is none.
     */
    public static String namespaceNameFromFullyQualifiedName(String fullyQualifiedName) {
        int dot = fullyQualifiedName.lastIndexOf('.');
        return dot < 0 ? "" : fullyQualifiedName.substring(0, dot);
    }

    /**
     * True for no namespace name and for the unnamed namespace's placeholder.
     */
    public static boolean isKonyUnnamed(String namespaceName) {
        return CommonUtils.isNullOrEmptyString(namespaceName) || UNNAMED_NAMESPACE.equalsIgnoreCase(namespaceName);
    }

    /**
     * The "action" of a namespace, object or field of incremental metadata; null when the node has
     * none or an unknown one.
     */
    public static Action getActionFromIncrementalJSONNode(JSONObject node) {
        String action = node.optString("action", "");
        for (Action value : Action.values()) {
            if (value.name().equalsIgnoreCase(action)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Throws the server's error when the response metadata carries a failed opstatus.
     */
    public static void checkForErrorsInMetadata(IBaseResponseMetadata responseMetadata) throws OfflineObjectsException {
        if (responseMetadata == null) {
            throw new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata");
        }
        if (responseMetadata.getOpStatus() != 0) {
            int errorCode = responseMetadata.getErrorCode() != 0 ? responseMetadata.getErrorCode() : responseMetadata.getOpStatus();
            SyncLogger.getSharedInstance().logError(TAG, "Server responded with opstatus " + responseMetadata.getOpStatus()
                    + ": " + responseMetadata.getErrorMessage());
            throw new OfflineObjectsException(errorCode, "OfflineObjectsError",
                    String.format("%s: %s", "Server responded with error opstatus", responseMetadata.getErrorMessage()));
        }
    }

    /**
     * True when a primary key field of the object is generated (on the device a negative id until
     * the server's value comes back).
     */
    public static boolean doesObjectHaveAutoGeneratedPrimaryKey(SDKObject sdkObject) {
        for (ObjectAttribute attribute : sdkObject.getMetadata().getPrimaryKey().getPrimaryKeyAttributeSet()) {
            if (attribute.isAutoGenerated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The namespaces of the syncable object's service; for an object, its own namespace holding
     * only that object, with the children of the hierarchy it heads. Null when the service is not
     * set up.
     */
    public static LinkedHashMap<String, NamespaceMetadata> getNamespaceMetadataMap(ISyncableObject syncableObject) {
        RootMetadataObject rootMetadataObject = SetupManager.getSharedInstance().getSetupContext().get(syncableObject.getObjectServiceName());
        if (rootMetadataObject == null) {
            return null;
        }
        LinkedHashMap<String, NamespaceMetadata> namespaces = rootMetadataObject.getNamespaceMetadataDictionary();
        if (syncableObject.getSyncLevel() == SyncLevel.Object && syncableObject instanceof SDKObject) {
            SDKObject sdkObject = (SDKObject) syncableObject;
            String namespaceName = sdkObject.getNamespace();
            LinkedHashMap<String, NamespaceMetadata> own = new LinkedHashMap<>(1);
            if (namespaces.get(namespaceName) != null) {
                NamespaceMetadata objectOnly = new NamespaceMetadata(namespaceName);
                objectOnly.getObjectMetadataDictionary().put(sdkObject.getName(), sdkObject.getMetadata());
                List<String> children = namespaces.get(namespaceName).getForwardHierarchicalDependencyMap().get(sdkObject.getName());
                if (children != null) {
                    objectOnly.getForwardHierarchicalDependencyMap().put(sdkObject.getName(), children);
                }
                objectOnly.sortHierarchicalDependencyMapsByParentHierarchyFirst();
                own.put(namespaceName, objectOnly);
            }
            return own;
        }
        return namespaces;
    }

    /**
     * The target objects of the object's child relationships, in metadata order.
     */
    public static List<String> getRelatedObjectNameList(SDKObject sdkObject) throws OfflineObjectsException {
        JSONArray childRelationships = sdkObject.getMetadata().getRawChildRelationships();
        List<String> names = new ArrayList<>(childRelationships.length());
        for (int i = 0; i < childRelationships.length(); i++) {
            JSONObject relationship = childRelationships.optJSONObject(i);
            if (relationship != null && relationship.optString("target_object", null) != null) {
                names.add(relationship.optString("target_object"));
            }
        }
        return names;
    }
}
