/*
 * Runnable for reset requests: it disposes the owner's upload, releases its persistent VM handle,
 * and then stores 0 through setHandleAfterReset.
 */
package app.layout;

import com.solvavo.vmintf.KonyJSVM;

final class RequestResetTask implements Runnable {
    private HttpRequestTask owner;

    RequestResetTask(HttpRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        HttpRequestTask.disposeUpload(this.owner);
        KonyJSVM.disposePersistent(this.owner.persistentHandle);
        HttpRequestTask.setHandleAfterReset(this.owner, 0L);
    }
}
