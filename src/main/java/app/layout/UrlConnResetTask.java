package app.layout;

import com.solvavo.vmintf.KonyJSVM;

final class UrlConnResetTask implements Runnable {
    private UrlConnHttpRequest owner;

    UrlConnResetTask(UrlConnHttpRequest owner) {
        this.owner = owner;
    }

    /**
     * Releases the persistent script handle before the final owner call.
     */
    @Override
    public final void run() {
        UrlConnHttpRequest.access$2400(this.owner);
        KonyJSVM.disposePersistent(this.owner.persistentHandle);
        UrlConnHttpRequest.access$2600(this.owner, 0L);
    }
}
