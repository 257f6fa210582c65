/*
 * Runnable that aborts the owner's current httpRequest when one exists, and otherwise does
 * nothing.
 */
package app.layout;

final class RequestAbortTask implements Runnable {
    private HttpRequestTask owner;

    RequestAbortTask(HttpRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if(owner.httpRequest != null) {
            owner.httpRequest.abort();
        }

    }
}
