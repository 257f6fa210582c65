package sync.kony.com.syncv2library.Android.Interfaces.Objects;

import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;

/**
 * Persistence step after sync responses; getObjectsToPersist and clearObjectsToPersist pair up so
 * objects already written are not persisted again.
 */
public interface IPersistableObject {
    /**
     * This method shall persist all the updates as received from the upload response -- in the same batch
     * @throws OfflineObjectsException SDK exception while handling objects.
     */
    void persistUpdatesFromUploadResponse() throws OfflineObjectsException;

    /**
     * Persists the changes as received from the changes in the download response.
     * @param syncContext the syncContext updated as received from download
     * @throws OfflineObjectsException SDK exception while handling objects.
     */
    void persistDownloadChangesWithDeltaContext(SyncContext syncContext) throws OfflineObjectsException;

    /**
     * Gets all the updated objects which need to be persisted after processing a response
     * @return List of the updated Objects which are to be persisted
     */
    List<SDKObject> getObjectsToPersist();

    /**
     * Clears all the updated objects which have already been persisted
     */
    void clearObjectsToPersist();
}
