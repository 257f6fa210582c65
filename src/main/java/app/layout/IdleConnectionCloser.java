/*
 * Runnable that makes the shared connection manager of HttpRequestTask close its idle connections,
 * using a zero idle-time threshold.
 */
package app.layout;

import java.util.concurrent.TimeUnit;

final class IdleConnectionCloser implements Runnable {
    @Override
    public final void run() {
        HttpRequestTask.connectionManager.closeIdleConnections(0L, TimeUnit.MILLISECONDS);
    }
}
