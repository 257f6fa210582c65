package sync.kony.com.syncv2library.Android.Constants;

/**
 * Phase of a sync session reported in progress events; the name goes into the event's "phase".
 */
public enum SyncSessionPhase {
    Sync,
    Upload,
    Download
}
