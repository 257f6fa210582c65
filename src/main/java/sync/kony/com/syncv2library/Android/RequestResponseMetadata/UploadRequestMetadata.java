package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.UUID;

/**
 * The top-level fields of an upload request: a new request has an empty checksum, its own
 * session id, no further records and does not abort on a record's error.
 */
public class UploadRequestMetadata {
    private final String checksum = "";
    private final String sessionID = UUID.randomUUID().toString();
    private final boolean hasMoreRecords = false;
    private final boolean shouldAbortOnError = false;

    public String getChecksum() {
        return checksum;
    }

    public String getSessionID() {
        return sessionID;
    }

    public boolean isHasMoreRecords() {
        return hasMoreRecords;
    }

    public boolean isShouldAbortOnError() {
        return shouldAbortOnError;
    }
}
