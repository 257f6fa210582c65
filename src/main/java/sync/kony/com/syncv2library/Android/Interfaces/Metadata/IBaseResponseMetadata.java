/*
 * Status, error and HTTP status code fields shared by upload and download response metadata.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Metadata;

public interface IBaseResponseMetadata {
    int getOpStatus();
    int getErrorCode();
    String getErrorMessage();
    int getHTTPStatusCode();
}
