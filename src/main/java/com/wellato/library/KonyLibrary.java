package com.wellato.library;

import com.solvavo.android.KonyApplication;

/** The app built as a library: errors it cannot show itself go to the app's logger. */
public class KonyLibrary {
    static final String TAG = "KonyLibrary";

    public static void reportError(int errorCode, Exception exception) {
        KonyApplication.getLogger().log(2, TAG, "Error " + errorCode + ": " + exception.getMessage());
    }
}
