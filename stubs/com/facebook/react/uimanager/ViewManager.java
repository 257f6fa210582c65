/*
 * Stand-in for React Native (com.facebook.react), a whole engine with native code that is not
 * rebuilt here: only the members the bridge (com.solvavo.reactNative.bridge) and
 * ReactNativeContainer call. Makes the views of a native UI component; none is offered here.
 */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
