/*
 * Before each draw, refreshes the popup's layout and then its position. Guarded by
 * idleHandlerPending, it keeps at most one IdleRemover queued, which detaches this listener once
 * the queue goes idle.
 */
package com.solvavo.api.ui;

import android.os.Looper;
import android.view.ViewTreeObserver;

final class PreDrawHandler implements ViewTreeObserver.OnPreDrawListener {
    final PopupHolder popup;

    PreDrawHandler(final PopupHolder popup) {
        this.popup = popup;
    }

    @Override
    public final boolean onPreDraw() {
        this.popup.updateLayout();
        this.popup.updatePosition();
        if (!this.popup.idleHandlerPending) {
            Looper.myQueue().addIdleHandler(new IdleRemover(this));
            this.popup.idleHandlerPending = true;
        }
        return true;
    }
}
