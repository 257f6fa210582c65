package sync.kony.com.syncv2library.Android.SyncMFInterface;

/**
 * The app's callback for sync progress; it receives the event's context map.
 */
public interface SyncProgressCallback {
    void onProgress(Object object);
}
