/*
 * Supplies the bridge to React Native: createNativeModules returns a fresh list holding one
 * KonyReactNativeModule built from the given context, and createViewManagers returns an empty
 * list, so this package adds no native views.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KonyReactNativePackage implements ReactPackage {

    /**
     * Registers the KonyReactNativeModule module.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new KonyReactNativeModule(reactContext));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
