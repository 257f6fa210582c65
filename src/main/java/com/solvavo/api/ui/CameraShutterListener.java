package com.solvavo.api.ui;

import android.hardware.Camera;

final class CameraShutterListener implements Camera.ShutterCallback {

    /**
     * The controller is not kept; the shutter callback does nothing.
     */
    CameraShutterListener(CameraController owner) {}

    @Override
    public final void onShutter() {
        // This method is called when the shutter is triggered.
    }

}
