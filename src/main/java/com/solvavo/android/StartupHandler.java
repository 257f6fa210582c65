/*
 * Main-thread handler for startup messages. 99990 sets the app finish state to 1, and 99991
 * reports error 611, clears the splash image and exits three seconds later. Any other message goes
 * to Handler's default handling.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Message;

final class StartupHandler extends Handler {

    private StartupInitializer startup;

    StartupHandler(StartupInitializer s) {
        startup = s;
    }

    @Override
    public final void handleMessage(Message msg) {
       if (msg.what == 99990) {
            KonyMain.appFinishState = 1;
            return;
        }

        // report error 611, clear the image and exit after a delay
        if(msg.what == 99991) {
            startup.onFailure(611, null);
            KonyMain.splashImageView.setAnimation(null);
            KonyMain.splashImageView.setImageDrawable(null);
            // uiHandler is the StartupHandler that launchApp creates, so ExitTask runs on this
            // handler's thread 3000 ms later.
            StartupInitializer.uiHandler.postDelayed(new ExitTask(this), 3000);
            return;
        }
        super.handleMessage(msg);
    }
}
