/*
 * Declares identity and setup queries shared by sync-capable objects: names, version, sync level,
 * endpoint URL, and a hook to prepare for a session.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Capabilities;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

public interface ICommonCapabilities
{
    // SDK Client request APIs.
    String getFullyQualifiedName();
    String getObjectServiceName();
    String version() throws OfflineObjectsException;
    SyncLevel getSyncLevel();
    void prepareForSession();
    String getEndPointURLString() throws OfflineObjectsException;
}
