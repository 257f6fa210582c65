package com.solvavo.api.ui;

import android.content.Intent;
import android.os.Parcelable;

import app.layout.PermissionChecker;

import com.solvavo.android.KonyMain;

/** Opens the file chooser once the camera permission is answered, offering the camera only when granted. */
final class CameraPermissionCallback implements PermissionChecker.PermissionCallback {
    private final KonyWeb.ChromeClient client;
    private final Intent chooser;
    private final Intent capture;

    CameraPermissionCallback(KonyWeb.ChromeClient client, Intent chooser, Intent capture) {
        this.client = client;
        this.chooser = chooser;
        this.capture = capture;
    }

    @Override
    public void onPermissionResult(int result) {
        if (result == 50002) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{capture});
        }
        KonyMain.launchForResult(chooser, client.getOwner().activityResultCallback);
    }
}
