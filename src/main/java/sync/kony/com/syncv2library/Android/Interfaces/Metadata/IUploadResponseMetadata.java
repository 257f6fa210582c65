/*
 * Adds a timestamp and success, failure, record and process counts to the base response status.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Metadata;

public interface IUploadResponseMetadata extends IBaseResponseMetadata {
    String getTimestamp();
    int getSuccessCount();
    int getFailureCount();
    int getRecordCount();
    int getProcessCount();
}
