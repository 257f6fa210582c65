/*
 * Stand-in for React Native (com.facebook.react), a whole engine with native code that is not
 * rebuilt here: only the members the bridge (com.solvavo.reactNative.bridge) and
 * ReactNativeContainer call. An array handed to the script side.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushString(String value);

    void pushMap(WritableMap value);

    void pushArray(WritableArray value);

    ArrayList<Object> toArrayList();
}
