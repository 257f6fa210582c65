/*
 * Runnable that calls abort on its owning URL-connection request.
 */
package app.layout;

final class UrlConnAbortTask implements Runnable {
    private UrlConnHttpRequest owner;

    UrlConnAbortTask(UrlConnHttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.abort();
    }
}
