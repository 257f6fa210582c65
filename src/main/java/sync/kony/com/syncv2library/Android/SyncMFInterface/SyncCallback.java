package sync.kony.com.syncv2library.Android.SyncMFInterface;

/**
 * The app's callback for an offline objects operation.
 */
public interface SyncCallback {
    void onSuccess(Object object);

    void onFailure(Object object);
}
