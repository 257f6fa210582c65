/*
 * Joins the upload, download and persistence contracts into one object that a sync session works
 * on. It adds session plumbing: the operation type, the object names covered, subscription of
 * session listeners, subscription of progress events, and a check of whether sync may run now.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Objects;

import java.util.ArrayList;
import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;

public interface ISyncableObject extends IUploadableObject, IDownloadableObject, IPersistableObject {
    KSOperationType getOperationType();
    void setOperationType(KSOperationType syncOperationType);
    ArrayList<String> getObjectNames();
    boolean subscribeForSyncSessionUpdates(ISyncListener object);
    boolean unsubscribeForSyncSessionUpdates(ISyncListener object);
    boolean unsubscribeAllSyncSessionUpdates();
    /**
     * Takes the object itself as its first argument, like the ISyncListener callbacks. The
     * listener-side method that SyncProgressEventListener implements takes only the phase, the
     * state and the context.
     */
    void syncProgressEventNotification(ISyncableObject syncableObject, SyncSessionPhase syncSessionPhase, SyncSessionState syncSessionState, HashMap<String, Object> syncSessionPhaseContext);
    void subscribeForSyncProgressEvents(ISyncProgressEventListener object);
    void unsubscribeForSyncProgressEvents();
    boolean areThereAnyListenersForSyncProgressEvents();
    boolean isSyncPermittedNow();
}
