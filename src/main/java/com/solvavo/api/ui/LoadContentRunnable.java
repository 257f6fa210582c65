package com.solvavo.api.ui;

/** Loads HTML content into the browser, relative links resolving against the app's local web files. */
final class LoadContentRunnable implements Runnable {
    private final KonyWeb owner;
    private final String content;

    LoadContentRunnable(KonyWeb owner, String content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void run() {
        if (!owner.cleanedUp) {
            owner.loadDataWithBaseURL("file:///android_asset/web/localfiles/", content, "text/html", "utf-8", null);
        }
    }
}
