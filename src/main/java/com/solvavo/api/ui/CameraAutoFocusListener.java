/*
 * Logs the autofocus result and then calls the controller's onFocused whether focusing succeeded
 * or not.
 */
package com.solvavo.api.ui;

import android.hardware.Camera;

import com.solvavo.android.KonyApplication;

final class CameraAutoFocusListener implements Camera.AutoFocusCallback {
    private CameraController controller;

    CameraAutoFocusListener(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        KonyApplication.getLogger().log(0, "KonyCamera", "onAutoFocus: Success = " + success);
        controller.onFocused();
    }
}
