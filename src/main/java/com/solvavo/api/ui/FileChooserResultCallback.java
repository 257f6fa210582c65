/*
 * Turns the chooser activity's result into the Uri array that the page's pending file callback
 * waits for. It tries the clip data's items first, then the intent's single data Uri, then the
 * owner's capture Uri. Any result code other than RESULT_OK passes null.
 */
package com.solvavo.api.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands the file chooser's answer to the page: the picked files, else the camera's picture when
 * one was taken, else nothing (a cancel).
 */
final class FileChooserResultCallback implements KonyWeb.ActivityResultCallback {
    private final KonyWeb owner;

    FileChooserResultCallback(KonyWeb owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(Intent intent, int resultCode) {
        // With no pending callback the result has nowhere to go, for example a result arriving
        // after an earlier one already cleared it.
        if (owner.filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            ClipData clip = intent != null ? intent.getClipData() : null;
            if (clip != null) {
                results = new Uri[clip.getItemCount()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = clip.getItemAt(i).getUri();
                }
            } else if (intent != null && intent.getData() != null) {
                results = new Uri[]{intent.getData()};
            } else if (owner.captureUri != null) {
                results = new Uri[]{owner.captureUri};
            }
        }
        // The pending callback is answered once here and then dropped.
        owner.filePathCallback.onReceiveValue(results);
        owner.filePathCallback = null;
    }
}
