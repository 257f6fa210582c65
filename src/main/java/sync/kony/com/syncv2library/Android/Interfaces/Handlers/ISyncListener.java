/*
 * Declares the two callbacks a sync session observer receives: one when a syncable object enters a
 * new session phase, and one when its state changes from a previous to a new value, each with a
 * context map.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;

public interface ISyncListener {
    public void syncSessionPhaseNotification(ISyncableObject syncableObject, SyncSessionPhase syncSessionPhase, HashMap<String, Object> syncSessionPhaseContext);
    public void syncSessionStateNotification(ISyncableObject syncableObject, SyncSessionState lastSyncSessionState, SyncSessionState newSyncSessionState, HashMap<String, Object> syncSessionStateContext);
}
