/*
 * Runnable that aborts whatever request the given ConnectionPool currently holds, and does nothing
 * when its request field is null.
 */
package app.layout;

final class RequestAborter implements Runnable {
    private ConnectionPool client;

    RequestAborter(ConnectionPool connectionPool) {
        client = connectionPool;
    }

    @Override
    public final void run() {
        if (client.request != null) client.request.abort();
    }
}
