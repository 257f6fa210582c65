package app.layout;

import java.util.concurrent.TimeUnit;

/**
 * When run, asks ConnectionPool's shared connection manager to close idle connections, using an
 * idle limit of zero milliseconds.
 */
final class PoolIdleConnectionCloser implements Runnable {
    @Override
    public final void run() {
        ConnectionPool.connectionManager.closeIdleConnections(0L, TimeUnit.MILLISECONDS);
    }
}
