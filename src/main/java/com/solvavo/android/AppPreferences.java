package com.solvavo.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (notification badge flags and the like), kept in its shared preferences.
 */
public final class AppPreferences {
    static final String PREFS_NAME = "KonyAppPreferences";

    public static final Store store = new Store();

    public static final class Store {
        public void put(String key, Boolean value) {
            SharedPreferences.Editor editor = KonyApplication.getAppContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putBoolean(key, value);
            }
            editor.apply();
        }
    }
}
