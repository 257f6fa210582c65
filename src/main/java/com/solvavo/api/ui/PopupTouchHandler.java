/*
 * Reports every touch to KonyMain.notifyUserActivity before anything else. A press landing outside
 * the popup's bounds, or an ACTION_OUTSIDE event, is consumed. A non-modal popup then also hides
 * the keyboard and dismisses, while a modal one stays open. Any other event returns false.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;

final class PopupTouchHandler implements View.OnTouchListener {
    private PopupHolder popup;

    PopupTouchHandler(final PopupHolder popup) {
        this.popup = popup;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        final int x = (int)motionEvent.getX();
        final int y = (int)motionEvent.getY();
        KonyMain.notifyUserActivity();
        // The bounds are half-open: with width 300, x = 299 is inside and x = 300 is outside, and
        // negative coordinates are outside too.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= this.popup.getWidth() || y < 0 || y >= this.popup.getHeight())) {
            if (!this.popup.modal) {
                KonyMain.getActContext().hideKeyboard();
                this.popup.dismiss();
            }
            return true;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (!this.popup.modal) {
                KonyMain.getActContext().hideKeyboard();
                this.popup.dismiss();
            }
            return true;
        }
        return false;
    }
}
