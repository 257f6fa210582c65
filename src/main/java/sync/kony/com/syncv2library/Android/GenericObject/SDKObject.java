package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

/**
 * An object of an object service, the unit records, CRUD and sync work on.
 * So far the part that needs no lookup of the setup: its metadata and names, and the records and
 * primary keys parsers collect in it. Its constructors look the metadata up in SetupManager, which
 * joins the build with the sync engine (sync part 4); the CRUD and sync sides come with them.
 */
public class SDKObject {

    private ObjectMetadata metadata;

    /**
     * Records collected for this object (from a download or an upload response).
     */
    private final List<SDKObjectRecord> records = new ArrayList<>(32);

    /**
     * The primary key values of the records an upload response named, one map per record.
     */
    private final List<HashMap<String, Object>> primaryKeyValueSet = new ArrayList<>(32);

    public ObjectMetadata getMetadata() {
        return metadata;
    }

    public String getName() {
        return metadata.getName();
    }

    /**
     * The namespace's name as the metadata has it ("kony_unnamed" for the unnamed namespace).
     */
    public String getNamespace() {
        return metadata.getParentNamespaceMetadata().getName();
    }

    public String getFullyQualifiedName() {
        return metadata.getFullyQualifiedName();
    }

    public String getObjectServiceName() {
        return metadata.getObjectServiceName();
    }

    public void addRecord(SDKObjectRecord record) {
        records.add(record);
    }

    public List<SDKObjectRecord> getRecords() {
        return records;
    }

    public void addPrimaryKeyValuePairToSet(HashMap<String, Object> primaryKeyValuePair) {
        primaryKeyValueSet.add(primaryKeyValuePair);
    }
}
