package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import com.wellato.sdkcommons.Exceptions.NetworkException;

/**
 * Receives the body of a sync network call, or the error it ended with.
 */
public interface INetworkSyncCallback {
    void onNetworkResponseReceived(String response, NetworkException error);
}
