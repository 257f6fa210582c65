package sync.kony.com.syncv2library.Android.Constants;

/**
 * Whether a syncable object is a single object or a whole object service.
 */
public enum SyncLevel {
    Object,
    ObjectService
}
