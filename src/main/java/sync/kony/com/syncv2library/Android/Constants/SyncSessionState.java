package sync.kony.com.syncv2library.Android.Constants;

/**
 * State of a sync session phase reported in progress events; the name goes into the event's
 * "state".
 */
public enum SyncSessionState {
    Started,
    InProgress,
    Ended
}
