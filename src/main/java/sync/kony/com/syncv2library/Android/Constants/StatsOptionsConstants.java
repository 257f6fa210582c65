package sync.kony.com.syncv2library.Android.Constants;

/**
 * Values of the "getSyncStats" option: TRUE asks for detailed stats in the sync response, SUMMARY
 * for the summary, FALSE (or any other value) for none.
 */
public enum StatsOptionsConstants {
    TRUE,
    SUMMARY,
    FALSE
}
