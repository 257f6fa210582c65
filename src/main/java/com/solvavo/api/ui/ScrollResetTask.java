/*
 * Scrolls the popup's scrollView back to its top-left origin when run.
 */
package com.solvavo.api.ui;

final class ScrollResetTask implements Runnable {
    private PopupHolder popup;

    ScrollResetTask(final PopupHolder popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        this.popup.scrollView.scrollTo(0, 0);
    }
}
