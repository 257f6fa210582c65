/*
 * Stand-in for React Native (com.facebook.react), a whole engine with native code that is not
 * rebuilt here: only the members the bridge (com.solvavo.reactNative.bridge) and
 * ReactNativeContainer call. The view an app is mounted in. No script engine runs, so the app is attached at once when
 * started (onAttachedToReactInstance) and shows nothing.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
            Bundle initialProperties) {
        this.reactInstanceManager = reactInstanceManager;
        onAttachedToReactInstance();
    }

    public void onAttachedToReactInstance() {
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
    }
}
