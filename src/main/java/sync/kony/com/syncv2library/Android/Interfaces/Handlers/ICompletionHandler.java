package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Called once an asynchronous sync operation ends: the error is null on success.
 */
public interface ICompletionHandler {
    void completion(Object result, OfflineObjectsException error);
}
