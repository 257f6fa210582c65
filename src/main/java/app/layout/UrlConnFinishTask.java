package app.layout;

import com.solvavo.vmintf.KonyJSVM;

final class UrlConnFinishTask implements Runnable {
    private UrlConnHttpRequest owner;

    UrlConnFinishTask(UrlConnHttpRequest owner) {
        this.owner = owner;
    }

    /**
     * Releases the persistent script handle before the second owner call.
     */
    @Override
    public final void run() {
        UrlConnHttpRequest.access$2400(this.owner);
        KonyJSVM.disposePersistent(this.owner.persistentHandle);
        UrlConnHttpRequest.access$1900(this.owner, 0L);
    }
}
