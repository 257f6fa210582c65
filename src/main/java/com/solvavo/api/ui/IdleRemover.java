/*
 * One-shot idle handler: once the message queue goes idle, it removes the popup's pre-draw
 * listener from the anchor view and clears idleHandlerPending, so PreDrawHandler can schedule
 * another.
 */
package com.solvavo.api.ui;

import android.os.MessageQueue;

final class IdleRemover implements MessageQueue.IdleHandler {
    private PreDrawHandler preDrawHandler;

    IdleRemover(final PreDrawHandler preDrawHandler) {
        this.preDrawHandler = preDrawHandler;
    }

    @Override
    public final boolean queueIdle() {
        if (this.preDrawHandler.popup.anchorView != null) {
            this.preDrawHandler.popup.anchorView.getViewTreeObserver().removeOnPreDrawListener(this.preDrawHandler.popup.preDrawListener);
        }
        this.preDrawHandler.popup.idleHandlerPending = false;
        // Returning false drops this handler from the queue after one run.
        return false;
    }
}
