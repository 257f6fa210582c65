/*
 * When the target invoker's connection is set, disconnects it, calls UrlServiceInvoker.setAborted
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
            UrlServiceInvoker.setAborted(this.connection, true);
            ValueUtils.closeQuietly(this.connection.responseStream);
        }

    }
}
