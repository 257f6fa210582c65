/*
 * Passes each touch to a CameraController's pinch detector and, when focus is enabled, its focus
 * detector. Both detectors see every event, and the touch counts as consumed if either handled it.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwarder implements View.OnTouchListener {
    private CameraController host;

    TouchForwarder(CameraController cc) {
        this.host = cc;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        boolean pinchHandled = false;
        boolean focusHandled = false;

        if (this.host.pinchDetector != null) {
            pinchHandled = this.host.pinchDetector.onTouchEvent(e);
        }
        if (this.host.focusEnabled && this.host.focusDetector != null) {
            focusHandled = this.host.focusDetector.onTouchEvent(e);
        }
        return pinchHandled || focusHandled;
    }
}
