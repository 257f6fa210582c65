package sync.kony.com.syncv2library.Android.GenericObject;

import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

/**
 * An object of an object service, the unit records, CRUD and sync work on.
 * So far only the part setup and the records need: its metadata. Its constructors (which look
 * the metadata up in SetupManager) and its data and sync side belong to the CRUD and sync parts.
 */
public class SDKObject {

    private ObjectMetadata metadata;

    public ObjectMetadata getMetadata() {
        return metadata;
    }
}
