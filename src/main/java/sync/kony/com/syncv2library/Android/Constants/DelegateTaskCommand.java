package sync.kony.com.syncv2library.Android.Constants;

/**
 * Tells the delegate invoker task which kind of batch it hands to the sync object.
 */
public enum DelegateTaskCommand {
    DataUpload,
    DataDownload
}
