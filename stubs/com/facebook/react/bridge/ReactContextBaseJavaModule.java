/*
 * Stand-in for React Native (com.facebook.react), a whole engine with native code that is not
 * rebuilt here: only the members the bridge (com.solvavo.reactNative.bridge) and
 * ReactNativeContainer call. The base of a native module, holding its context.
 */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }
}
