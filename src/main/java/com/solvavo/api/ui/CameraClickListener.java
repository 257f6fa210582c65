/*
 * Starts a picture on click only while the controller is not busy; clicks while it is busy are
 * ignored.
 */
package com.solvavo.api.ui;

import android.view.View;

final class CameraClickListener implements android.view.View.OnClickListener {
    private CameraController controller;

    CameraClickListener(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        if (!controller.busy) {
            controller.takePicture();
        }
    }
}
