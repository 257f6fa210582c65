/*
 * When the target invoker's connection is set, disconnects it, calls UrlServiceInvoker.access$1900
 * with true, then closes responseStream through ValueUtils.closeQuietly; otherwise does nothing.
 */
package app.layout;

import runtime.ValueUtils;

final class AbortTask implements Runnable {
    private UrlServiceInvoker connection;

    AbortTask(UrlServiceInvoker connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        if (this.connection.connection != null) {
            this.connection.connection.disconnect();
            UrlServiceInvoker.access$1900(this.connection, true);
            ValueUtils.closeQuietly(this.connection.responseStream);
        }

    }
}
