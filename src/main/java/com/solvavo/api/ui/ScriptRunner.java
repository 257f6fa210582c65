package com.solvavo.api.ui;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Runs script in the page of the web view that carries the hybrid interface: evaluate(target,
 * args) calls the page's function target with args (a JavaScript argument list, already encoded
 * for a javascript: URL). Must run on the main thread.
 */
public final class ScriptRunner {
    private static WeakReference<WebView> hybridView;

    private ScriptRunner() {
    }

    static void setHybridView(WebView view) {
        hybridView = new WeakReference<WebView>(view);
    }

    public static void evaluate(String target, String args) {
        WebView view = hybridView != null ? hybridView.get() : null;
        if (view != null && target != null) {
            view.loadUrl("javascript:" + target + "(" + (args != null ? args : "") + ")");
        }
    }
}
