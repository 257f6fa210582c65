/*
 * Parses one namespace of the offline objects metadata: each entry of the "objects" array becomes
 * an ObjectMetadata that receives this instance as its parent, and the results are kept by name in
 * array order. The two dependency maps are handed to each object's Operations during that parsing.
 * sortHierarchicalDependencyMapsByParentHierarchyFirst, called afterwards, orders the forward
 * map's keys so that parents precede children. An absent or empty name is stored as a placeholder,
 * which getName reports as an empty string.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class NamespaceMetadata {

    private final String name;
    private RootMetadataObject parentRootMetadata;
    /**
     * Keyed by object name, in the order of the "objects" array, which objectAtIndex relies on; a
     * repeated name replaces the earlier value but keeps its first position.
     */
    private final LinkedHashMap<String, ObjectMetadata> objectMetadataDictionary = new LinkedHashMap<>(32);
    private final Map<String, List<String>> forwardHierarchicalDependencyMap = new HashMap<>(32);
    private final Map<String, List<String>> reverseHierarchicalDependencyMap = new HashMap<>(32);

    /**
     * The sort replaces this list rather than refilling it, so a list fetched from the getter
     * before sorting keeps the old contents.
     */
    private List<String> orderedHierarchicalObjectNameList = new ArrayList<>(32);

    public Map<String, List<String>> getForwardHierarchicalDependencyMap() {
        return forwardHierarchicalDependencyMap;
    }

    public Map<String, List<String>> getReverseHierarchicalDependencyMap() {
        return reverseHierarchicalDependencyMap;
    }

    public List<String> getOrderedHierarchicalObjectNameList() {
        return orderedHierarchicalObjectNameList;
    }

    public NamespaceMetadata(String name){
        this.name = normalizeNamespaceName(name);
    }

    public NamespaceMetadata(JSONObject jsonObject, RootMetadataObject rootParent) throws OfflineObjectsException {
        // Parent and name are assigned before parsing, since each ObjectMetadata is handed this
        // instance while this constructor is still running.
        parentRootMetadata = rootParent;
        name = normalizeNamespaceName(jsonObject.optString("name"));

        JSONArray jsonArray = jsonObject.optJSONArray("objects");
        // A missing or empty "objects" array fails with 2403 rather than producing an empty
        // namespace.
        if (jsonArray != null && jsonArray.length() > 0) {
            populateGenericObjectMetadataListFromMetadataJson(jsonArray);
            // Object Sub Metadata values will be set in Object Metadata class
        }else{
            throw new OfflineObjectsException(2403, "OfflineObjectsError", "Unable to parse namespace metadata");
        }
    }

    // Orders object names so that parents in a hierarchy come before their children
    public void sortHierarchicalDependencyMapsByParentHierarchyFirst() {
        // Only names that are keys of the forward map are ordered; a dependent that never appears
        // as a key is left out of the list.
        orderedHierarchicalObjectNameList = new ArrayList<String>(forwardHierarchicalDependencyMap.keySet());
        // Each name gets a depth one greater than the deepest of its parents, and names are
        // sorted by that depth, so every parent comes before its children.
        final Map<String, Integer> depths = new HashMap<String, Integer>();
        for (String objectName : orderedHierarchicalObjectNameList) depths.put(objectName, 0);
        // One pass per name lets depths along any acyclic chain settle, because each pass pushes
        // them at least one level further; along a cycle, depths keep rising until the passes run
        // out. Example: with A->[B] and B->[C], A stays 0, B becomes 1 and C becomes 2.
        for (int pass = 0; pass < orderedHierarchicalObjectNameList.size(); pass++) {
            for (String child : orderedHierarchicalObjectNameList) {
                for (String parent : orderedHierarchicalObjectNameList) {
                    if (isChildOf(child, parent) && depths.get(parent) + 1 > depths.get(child)) {
                        depths.put(child, depths.get(parent) + 1);
                    }
                }
            }
        }
        // Collections.sort is stable, so names of equal depth keep the forward map's key-set
        // order.
        Collections.sort(orderedHierarchicalObjectNameList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return depths.get(o1).compareTo(depths.get(o2));
            }
        });
    }

    private boolean isChildOf(String child, String parent) {
        // Expects parent to be a key of the forward map. Names are taken from its key set, so that
        // holds inside the sort.
        for(String dependent : forwardHierarchicalDependencyMap.get(parent)) {
            if(dependent.equalsIgnoreCase(child)) return true;
        }
        return false;
    }

    private void populateGenericObjectMetadataListFromMetadataJson(JSONArray objects) throws OfflineObjectsException {
        JSONObject jsonObject;
        ObjectMetadata objectMetadata;
        // An element that is not a JSON object aborts the whole parse with 2345, and any exception
        // from ObjectMetadata propagates unchanged.
        for (int index = 0; index < objects.length(); index++) {
            try {
                jsonObject = objects.getJSONObject(index);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2345, "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key", e);
            }
            objectMetadata = objectMetadataFromJSONDictionary(jsonObject);
            if(!CommonUtils.isNullOrEmptyString(objectMetadata.getName()))
                objectMetadataDictionary.put(objectMetadata.getName(), objectMetadata);
        }
    }

    private ObjectMetadata objectMetadataFromJSONDictionary(JSONObject jsonObject) throws OfflineObjectsException
    {
        return new ObjectMetadata(jsonObject, this);
    }

    public String getName() {
        // Hides the placeholder from callers; a namespace literally named kony_unnamed, in any
        // letter case, also reads as empty.
        if(name.equalsIgnoreCase("kony_unnamed")) return "";
        return name;
    }

    public RootMetadataObject getParentRootMetadata() {
        return parentRootMetadata;
    }

    private void setParentRootMetadata(RootMetadataObject parentRootMetadata) {
        this.parentRootMetadata = parentRootMetadata;
    }

    public LinkedHashMap<String, ObjectMetadata> getObjectMetadataDictionary() {
        return objectMetadataDictionary;
    }

    public ObjectMetadata objectAtIndex(int index) {
        // Out-of-range indexes give null instead of throwing; each call copies all values into an
        // array, so visiting every index costs quadratic time.
        if(index < 0 || index >= objectMetadataDictionary.size())return null;
        return (ObjectMetadata) objectMetadataDictionary.values().toArray()[index];
    }

    private static String normalizeNamespaceName(String namespaceName) {
        if(CommonUtils.isNullOrEmptyString(namespaceName)) {
            return "kony_unnamed";
        }

        return namespaceName;
    }
}
