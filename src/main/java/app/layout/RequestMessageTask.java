/*
 * Runnable that passes the stored Android Message to handleMessage on a newly created JavaScript
 * VM object. Any exception thrown there is logged instead of reaching the thread that runs the
 * task.
 */
package app.layout;

import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class RequestMessageTask implements Runnable {
    private Message message;

    RequestMessageTask(HttpRequestTask owner, Message message) {
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            (new KonyJavaScriptVM()).handleMessage(this.message);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyHttpRequest", Log.getStackTraceString(e));
        }

    }
}
