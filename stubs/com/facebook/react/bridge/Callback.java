/*
 * Stand-in for React Native (com.facebook.react), a whole engine with native code that is not
 * rebuilt here: only the members the bridge (com.solvavo.reactNative.bridge) and
 * ReactNativeContainer call. A JavaScript function handed to a native module.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
