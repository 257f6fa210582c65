/*
 * Runnable that calls the stored script callback with the owning URL-connection request as its
 * only argument. It logs any exception, including a ClassCastException for a non-Function
 * callback, instead of letting it escape.
 */
package app.layout;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;

final class UrlConnCallbackTask implements Runnable {
    private Object callback;
    private UrlConnHttpRequest owner;

    UrlConnCallbackTask(UrlConnHttpRequest thiz, Object callback) {
        this.owner = thiz;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            ((Function) this.callback).execute(new Object[]{this.owner});
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
        }

    }
}
