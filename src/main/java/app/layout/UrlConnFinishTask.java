/*
 * Runnable for finished URL-connection requests: it disposes the upload, releases the persistent
 * VM handle, and then stores 0 through setHandleAfterFinish.
 */
package app.layout;

import com.solvavo.vmintf.KonyJSVM;

final class UrlConnFinishTask implements Runnable {
    private UrlConnHttpRequest owner;

    UrlConnFinishTask(UrlConnHttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        UrlConnHttpRequest.disposeUpload(this.owner);
        KonyJSVM.disposePersistent(this.owner.persistentHandle);
        UrlConnHttpRequest.setHandleAfterFinish(this.owner, 0L);
    }
}
