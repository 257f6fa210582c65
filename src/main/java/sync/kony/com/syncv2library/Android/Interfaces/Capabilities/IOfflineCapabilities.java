/*
 * Adds sync control to persistable objects: startSync takes options plus a completion handler and
 * a progress callback instead of returning a result, and cancelSync returns a boolean and may
 * throw OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Capabilities;

import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.IPersistableObject;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;

public interface IOfflineCapabilities extends IPersistableObject
{
    void startSync(Map<String, Object> theOptions, ICompletionHandler theCompletionCallback, SyncProgressCallback theSyncProgressCallback);
    boolean cancelSync() throws OfflineObjectsException;
}
