/*
 * Runnable for reset URL-connection requests: it disposes the upload, releases the persistent VM
 * handle, and then stores 0 through setHandleAfterReset.
 */
package app.layout;

import com.solvavo.vmintf.KonyJSVM;

final class UrlConnResetTask implements Runnable {
    private UrlConnHttpRequest owner;

    UrlConnResetTask(UrlConnHttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        UrlConnHttpRequest.disposeUpload(this.owner);
        KonyJSVM.disposePersistent(this.owner.persistentHandle);
        UrlConnHttpRequest.setHandleAfterReset(this.owner, 0L);
    }
}
