/*
 * Sorts the "fields" of an incremental metadata response for one object into attributes to delete,
 * create and update. DELETE entries keep only the attribute name. CREATE and UPDATE entries are
 * resolved to ObjectAttribute values from the given root metadata, under the given namespace and
 * object, so that root metadata must already describe them. The getters then expose the three
 * lists, the object's metadata and its names.
 */
package sync.kony.com.syncv2library.Android.Setup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

public class UpdateTableMetadataParser {
    private List<ObjectAttribute> updateAttribute;
    private List<ObjectAttribute> createAttribute;
    private RootMetadataObject rootMetadataObject;
    private String nameSpaceName;
    private String objectName;
    private List<String> deleteAttribute;

    public UpdateTableMetadataParser(RootMetadataObject rootMetadataObj, String namespace,
                                     String objName, JSONObject responseJSON) throws JSONException {
        nameSpaceName = namespace;
        objectName = objName;
        updateAttribute = new ArrayList<>(4);
        createAttribute = new ArrayList<>(4);
        deleteAttribute = new ArrayList<>(4);
        rootMetadataObject = rootMetadataObj;
        // optJSONArray yields null when "fields" is missing or is not an array, and then all three
        // lists stay empty.
        JSONArray attributes = responseJSON.optJSONArray("fields");
        if (attributes != null) {
            for (int attributeCount = 0; attributeCount < attributes.length(); attributeCount++) {
                // getJSONObject and getString throw JSONException when an entry is not an object
                // or has no "name".
                JSONObject attributeJSON = attributes.getJSONObject(attributeCount);
                String attributeName = attributeJSON.getString("name");
                // The action comes from each field's own node; a value other than DELETE, CREATE
                // or UPDATE is logged and the field is skipped.
                Action actionType = MetadataUtils.getActionFromIncrementalJSONNode(attributeJSON);

                if (actionType == Action.DELETE) {
                    deleteAttribute.add(attributeName);
                } else if (actionType == Action.CREATE) {
                    createAttribute.add(getObjectAttributeFromRootMetadataObject(attributeName));
                } else if (actionType == Action.UPDATE) {
                    updateAttribute.add(getObjectAttributeFromRootMetadataObject(attributeName));
                } else {
                    SyncLogger.getSharedInstance().logWarning("UpdateTableMetadataParser","Invalid action type recevied from server");
                }
            }
        }
    }

    /**
     * Walks the root metadata's namespace, then object, then attribute dictionaries, using the
     * namespace and object given to the constructor.
     */
    private ObjectAttribute getObjectAttributeFromRootMetadataObject(String attributeName) {
        return rootMetadataObject.getNamespaceMetadataDictionary().get(nameSpaceName).
                getObjectMetadataDictionary().get(objectName).getAttributes().get(attributeName);
    }

    public List<ObjectAttribute> getUpdateAttribute() {
        return updateAttribute;
    }

    public List<ObjectAttribute> getCreateAttribute() {
        return createAttribute;
    }

    /**
     * Reads the object's metadata from the root object by the same namespace and object path.
     */
    public ObjectMetadata getObjectMetadata() {
        return rootMetadataObject.getNamespaceMetadataDictionary().get(nameSpaceName).
                getObjectMetadataDictionary().get(objectName);
    }

    public String getNameSpaceName() {
        // The unnamed namespace is reported as an empty string; any other name is returned as
        // given.
        return MetadataUtils.isKonyUnnamed(nameSpaceName) ? "" : nameSpaceName;
    }

    public String getObjectName() {
        return objectName;
    }

    public List<String> getDeleteAttribute() {
        return deleteAttribute;
    }
}
