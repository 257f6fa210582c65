/*
 * Abstract view of a download response's metadata that adds, on top of the base status fields, the
 * conflict resolution policy, the sync context, batch paging (current and next batch ID plus a
 * more-records flag) and record counts split into created, partially updated, updated and deleted.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Metadata;

import sync.kony.com.syncv2library.Android.Constants.SyncConflictResolutionPolicy;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;

public abstract class IDownloadResponseMetadata implements IBaseResponseMetadata {
    public abstract SyncConflictResolutionPolicy getConflictPolicy();
    public abstract SyncContext getSyncContext();
    public abstract boolean getHasMoreRecords();
    public abstract String getBatchID();
    public abstract String getNextBatchID();
    public abstract int getTotalRecords();
    public abstract int getRecordCount(); // The batch record count
    public abstract int getCreatedRecords();
    public abstract int getPartialUpdatedRecords();
    public abstract int getUpdatedRecords();
    public abstract int getDeletedRecords();
}
