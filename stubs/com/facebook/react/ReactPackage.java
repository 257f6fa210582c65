/*
 * Stand-in for React Native (com.facebook.react), a whole engine with native code that is not
 * rebuilt here: only the members the bridge (com.solvavo.reactNative.bridge) and
 * ReactNativeContainer call. A set of native modules and view managers handed to the engine.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
