/*
 * Runs one ConnectionPool call on its own thread and reports each stage as a ResponseCallback
 * handed to handler.post: status 100 before execute, 200 after it, then 400 with the parsed
 * message and data, 500 with a ServiceException's message, code and data, or 300 whenever the call
 * reports it was aborted. abort and onDisconnected only ask the call to abort, and run picks that
 * up through isAborted. Any other Throwable is reported as 500 without data, or 300 if aborted,
 * and is then rethrown. On both the normal and the rethrow path the call is closed and the field
 * cleared, so a later abort or a second run does nothing.
 */
package app.layout;

import com.solvavo.android.KonyApplication;

import java.util.HashMap;

public final class AsyncServiceInvoker extends Thread implements Abortable, ConnectionListener {
    private String TAG = "ServiceInvokerAsync";
    private ConnectionPool call;
    private com.solvavo.vm.MessageHandler handler;
    private ResponseCallback callback;

    /**
     * callback may be null: run then still executes and closes the call but posts nothing, and
     * handler is used only when a callback is present.
     */
    AsyncServiceInvoker(ConnectionPool call, com.solvavo.vm.MessageHandler handler, ResponseCallback callback) {
        this.call = call;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.call != null) {
            String message = null;
            int errorCode = -1;
            HashMap<String, Object> data;
            ServiceException failure = null;
            try {
                try {
                    if (this.callback != null) {
                        // Status 100 is set on the caller's own object. Every later stage is set
                        // on a copy, so the object already handed to post keeps status 100 instead
                        // of being rewritten before it runs.
                        this.callback.setResult(100, null, -1, null);
                        this.handler.post(this.callback);
                    }

                    this.call.execute();
                    if (this.callback != null) {
                        ResponseCallback started = this.callback.copy();
                        started.setResult(200, null, -1, null);
                        this.handler.post(started);
                    }

                    // readResult hands back the message at index 0 and the data map at index 1.
                    Object[] result = ConnectionPool.readResult(this.call);
                    message = (String) result[0];
                    data = (HashMap<String, Object>) result[1];
                } catch (ServiceException e) {
                    failure = e;
                    KonyApplication.getLogger().log(0, this.TAG, e.getMessage());
                    message = e.getErrorMessage();
                    errorCode = e.getErrorCode();
                    // Error data is whatever was attached to the exception with setData, and is
                    // null if none was set.
                    data = e.getData();
                }
            } catch (Throwable t) {
                // Unexpected failure: report it without response data, then propagate it
                if (this.callback != null) {
                    ResponseCallback failed = this.callback.copy();
                    if (this.call.isAborted()) {
                        failed.setResult(300, null, -1, null);
                    } else {
                        failed.setResult(500, message, errorCode, null);
                    }

                    this.handler.post(failed);
                }

                this.call.close();
                this.call = null;
                throw t;
            }

            if (this.callback != null) {
                ResponseCallback finished = this.callback.copy();
                // Abort is checked before the outcome, so a call aborted during execute reports
                // 300 even if a ServiceException was caught or parsing succeeded.
                if (this.call.isAborted()) {
                    finished.setResult(300, null, -1, null);
                } else if (failure != null) {
                    finished.setResult(500, message, errorCode, data);
                } else {
                    finished.setResult(400, message, -1, data);
                }

                this.handler.post(finished);
            }

            this.call.close();
            this.call = null;
        }

    }

    @Override
    public final void abort() {
        // Only signals the call. run still closes it, and once run has cleared the field this does
        // nothing.
        ConnectionPool current = this.call;
        if (current != null) {
            current.abort();
        }

    }

    @Override
    public final void onDisconnected() {
        this.abort();
    }

    @Override
    public final void onConnected() {
    }
}
