/*
 * Stand-in for React Native (com.facebook.react), a whole engine with native code that is not
 * rebuilt here: only the members the bridge (com.solvavo.reactNative.bridge) and
 * ReactNativeContainer call. A module the script side reaches by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
