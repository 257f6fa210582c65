package com.solvavo.android;

import android.content.Context;

/**
 * Where the app keeps its own files: the base path is the app's files directory.
 */
public final class AppPaths {
    private static AppPaths instance;

    public static synchronized AppPaths getInstance() {
        if (instance == null) {
            instance = new AppPaths();
        }
        return instance;
    }

    public String getBasePath() {
        Context context = KonyApplication.getAppContext();
        return context.getFilesDir().getAbsolutePath();
    }
}
