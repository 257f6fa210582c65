/*
 * Runnable for finished requests: it disposes the owner's upload, releases its persistent VM
 * handle, and then stores 0 through setHandleAfterFinish.
 */
package app.layout;

import com.solvavo.vmintf.KonyJSVM;

final class RequestFinishTask implements Runnable {
    private HttpRequestTask owner;

    RequestFinishTask(HttpRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        HttpRequestTask.disposeUpload(this.owner);
        KonyJSVM.disposePersistent(this.owner.persistentHandle);
        HttpRequestTask.setHandleAfterFinish(this.owner, 0L);
    }
}
