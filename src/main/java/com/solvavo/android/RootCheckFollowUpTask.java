/*
 * Runs on the main thread after NativeLoaderTask's checks. On a secure device it clears the
 * pending root-detection flag, launches the app and builds any deferred startup UI; on an insecure
 * device it shows the security alert.
 */
package com.solvavo.android;

final class RootCheckFollowUpTask implements Runnable {

    private NativeLoaderTask loader;

    RootCheckFollowUpTask(NativeLoaderTask l) {
        loader = l;
    }

    @Override
    public final void run() {
        if (!KonyApplication.isDeviceInsecure()) {
            KonyApplication.isRootDetectionPending = false;
            loader.startup.launchApp();
            if (KonyMain.getActContext() != null) {
                KonyMain act = KonyMain.getActContext();
                // Only an activity flagged startupDeferred gets its UI built and its form loaded
                // and shown here, in that order.
                if (act.startupDeferred) {
                    act.initUi();
                    act.loadStartupForm();
                    act.showStartupForm();
                }
            }
        }

        // present dialog message
        if (KonyApplication.isDeviceInsecure()) {
            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext().showSecurityAlert(KonyMain.getActContext());
            }
        }
    }
}
