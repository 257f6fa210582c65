/*
 * Sets or clears light status-bar icons on the current activity's decor view, on the main thread,
 * and does nothing when there is no activity, window or decor view.
 */
package com.solvavo.android;

import android.view.View;
import android.view.Window;

final class LightStatusBarTask implements Runnable {
    private boolean lightStatus;

    LightStatusBarTask(boolean status) {
        lightStatus = status;
    }

    @Override
    public final void run() {
        int flags = lightStatus ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
        KonyMain main = KonyMain.getActContext();
        if (main != null) {
            Window w = main.getWindow();
            if (w != null) {
                View decorView = w.getDecorView();
                if (decorView != null) {
                    // setSystemUiVisibility replaces the whole flag set, so passing 0 for false
                    // also clears any other system UI flags set before.
                    decorView.setSystemUiVisibility(flags);
                }
            }
        }
    }
}
