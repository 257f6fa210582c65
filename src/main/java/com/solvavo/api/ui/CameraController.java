package com.solvavo.api.ui;

import android.hardware.Camera;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Takes a picture with the device camera when its preview view is clicked: the camera focuses
 * first (CameraAutoFocusListener), then the picture is taken and its JPEG bytes kept. Touches on
 * the preview go to the pinch and tap-to-focus detectors (TouchForwarder) where they are set.
 */
final class CameraController {
    private final Camera camera;

    /** True from a click until the picture is taken. */
    boolean busy;
    boolean focusEnabled;
    ScaleGestureDetector pinchDetector;
    GestureDetector focusDetector;

    /** The JPEG bytes of the last picture taken, or null. */
    byte[] pictureData;
    /** The camera widget told of each picture, or null. */
    CameraWidget owner;

    CameraController(Camera camera, View preview) {
        this.camera = camera;
        preview.setOnClickListener(new CameraClickListener(this));
        preview.setOnTouchListener(new TouchForwarder(this));
    }

    final void takePicture() {
        busy = true;
        camera.autoFocus(new CameraAutoFocusListener(this));
    }

    final void onFocused() {
        camera.takePicture(new CameraShutterListener(this), null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                pictureData = data;
                c.startPreview();
                busy = false;
                if (owner != null) {
                    owner.onCaptured(data);
                }
            }
        });
    }
}
