/*
 * Runs on a background thread for protected builds. It loads the native libraries, runs the
 * security and environment checks while the device is still judged secure, then posts
 * RootCheckFollowUpTask to the main thread.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;

final class NativeLoaderTask implements Runnable {

    final StartupInitializer startup;

    NativeLoaderTask(StartupInitializer s) {
        startup = s;
    }

    @Override
    public final void run() {
        if (StartupInitializer.appProperties.getProperty("BUILD").equals("protected")) {
            System.loadLibrary("c++_shared");
            System.loadLibrary("konyjsvm");
        }

        if (!KonyApplication.isDeviceInsecure()) {
            StartupInitializer.checkDeviceSecurity();
        }

        // This is read again after the security check, so an insecure verdict from that check
        // skips the environment check.
        if (!KonyApplication.isDeviceInsecure()) {
            StartupInitializer.checkEnvironment();
        }
        new Handler(Looper.getMainLooper()).post(new RootCheckFollowUpTask(this));
    }
}
