package sync.kony.com.syncv2library.Android.Constants;

/**
 * Conflict policy a download response reports.
 */
public enum SyncConflictResolutionPolicy {
    ServerWins,
    ClientWins
}
