package app.layout;

/**
 * Simple Runnable that will ask a View to re-layout itself.
 */
final class RequestLayoutTask implements Runnable {

    private PullToRefreshView view;

    RequestLayoutTask(final PullToRefreshView v) {
        view = v;
    }

    @Override
    public final void run() {
        view.requestLayout();
    }
}
