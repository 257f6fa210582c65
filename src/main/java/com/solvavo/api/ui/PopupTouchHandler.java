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
        final int n = (int)motionEvent.getX();
        final int n2 = (int)motionEvent.getY();
        KonyMain.notifyUserActivity();
        if (motionEvent.getAction() == 0 && (n < 0 || n >= this.popup.getWidth() || n2 < 0 || n2 >= this.popup.getHeight())) {
            if (!this.popup.modal) {
                KonyMain.getActContext().hideKeyboard();
                this.popup.dismiss();
            }
            return true;
        }
        if (motionEvent.getAction() == 4) {
            if (!this.popup.modal) {
                KonyMain.getActContext().hideKeyboard();
                this.popup.dismiss();
            }
            return true;
        }
        return false;
    }
}
