/*
 * Adapts the library's progress-event listener interface to a SyncProgressCallback and forwards
 * only the context map of each notification.
 */
package sync.kony.com.syncv2library.Android.Listener;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;

public class SyncProgressEventListener implements ISyncProgressEventListener {
    private final SyncProgressCallback konySyncProgressCallback;

    public SyncProgressEventListener(SyncProgressCallback syncProgressCallback){
        this.konySyncProgressCallback = syncProgressCallback;
    }

    @Override
    public void syncProgressEventNotification(SyncSessionPhase syncSessionPhase, SyncSessionState syncSessionState, HashMap<String, Object> syncSessionPhaseContext){
        // The constructor accepts a null callback, and events are then dropped silently. The phase
        // and state arguments are discarded here in every case.
        if(konySyncProgressCallback!=null)
            this.konySyncProgressCallback.onProgress(syncSessionPhaseContext);
    }
}
