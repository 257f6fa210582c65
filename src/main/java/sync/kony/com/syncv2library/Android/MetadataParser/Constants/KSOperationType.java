package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/**
 * The sync operation a syncable object is currently taking part in.
 */
public enum KSOperationType {
    Sync,
    Upload,
    Download
}
