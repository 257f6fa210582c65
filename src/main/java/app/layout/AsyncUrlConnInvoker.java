/*
 * Performs one UrlServiceInvoker request on its own thread and reports its stages through
 * ResponseCallback objects passed to handler.post. It posts 100 before execute and 200 after it.
 * It then posts 400 with the message and data from processResponse, 500 with a ServiceException's
 * message, code and data, or 300 when the invoker says it was aborted. Any other Throwable is
 * reported without data and rethrown. Both the normal and the rethrow paths close the invoker and
 * null the field, which turns later abort calls and repeat runs into no-ops.
 */
package app.layout;

import com.solvavo.android.KonyApplication;

import java.util.HashMap;

public final class AsyncUrlConnInvoker extends Thread implements Abortable, ConnectionListener {
    private String TAG = "ServiceInvAsyncURLConn";
    private UrlServiceInvoker call;
    private com.solvavo.vm.MessageHandler handler;
    private ResponseCallback callback;

    /**
     * A null callback keeps run silent, and handler is touched only when a callback is set.
     */
    AsyncUrlConnInvoker(UrlServiceInvoker call, com.solvavo.vm.MessageHandler handler, ResponseCallback callback) {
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
                        // Only this first stage reuses the caller's object; later stages use
                        // copies so the posted object keeps its status.
                        this.callback.setResult(100, null, -1, null);
                        this.handler.post(this.callback);
                    }

                    this.call.execute();
                    if (this.callback != null) {
                        ResponseCallback started = this.callback.copy();
                        started.setResult(200, null, -1, null);
                        this.handler.post(started);
                    }

                    // processResponse returns the message at index 0 and the data map at index 1.
                    Object[] result = UrlServiceInvoker.processResponse(this.call);
                    message = (String) result[0];
                    data = (HashMap<String, Object>) result[1];
                } catch (ServiceException e) {
                    failure = e;
                    KonyApplication.getLogger().log(0, this.TAG, e.getMessage());
                    message = e.getErrorMessage();
                    errorCode = e.getErrorCode();
                    // Data comes from the exception's setData and may be null.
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

                synchronized (this) {
                    this.call.close();
                    this.call = null;
                }
                throw t;
            }

            if (this.callback != null) {
                ResponseCallback finished = this.callback.copy();
                // isAborted is tested first, so an abort reports 300 regardless of whether a
                // ServiceException was caught.
                if (this.call.isAborted()) {
                    finished.setResult(300, null, -1, null);
                } else if (failure != null) {
                    finished.setResult(500, message, errorCode, data);
                } else {
                    finished.setResult(400, message, -1, data);
                }

                this.handler.post(finished);
            }

            synchronized (this) {
                this.call.close();
                this.call = null;
            }
        }

    }

    @Override
    public final synchronized void abort() {
        // Just asks the invoker to abort; run observes this through isAborted and does the closing
        // itself.
        if (this.call != null) {
            this.call.abort();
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
