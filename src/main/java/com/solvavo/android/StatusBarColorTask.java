/*
 * Paints the status bar of the current activity's window with the stored ARGB color, and skips
 * this when there is no activity or window.
 */
package com.solvavo.android;

import android.view.Window;
import android.view.WindowManager;

final class StatusBarColorTask implements Runnable {
    private int color;
    StatusBarColorTask(int argb){
        color = argb;
    }

    @Override
    public final void run() {
        KonyMain main = KonyMain.getActContext();
        if (main != null) {
            Window w = main.getWindow();
            if (w != null) {
                // The window only draws the bar color when it draws system bar backgrounds, so
                // this flag goes first.
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(color);
            }
        }
    }
}
