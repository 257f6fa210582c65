package com.solvavo.api.ui;

/** The script's browser: the state keys its web view reports and the callback of an evaluation. */
public final class BrowserWidget {
    public static final String CAN_GO_FORWARD = "canGoForward";
    public static final String CAN_GO_BACK = "canGoBack";

    private BrowserWidget() {
    }

    /** Receives the result of script evaluated in the page (null for undefined). */
    public interface EvalCallback {
        void onResult(String result);
    }
}
