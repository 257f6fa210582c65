package sync.kony.com.syncv2library.Android.Constants;

/**
 * The three tables kept per object: the data itself, the server's original copy of changed rows
 * and the history of local changes awaiting upload.
 */
public enum TableType {
    Main,
    Original,
    History
}
