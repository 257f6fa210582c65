package com.solvavo.api.ui;

import android.view.ViewGroup;

/** Takes a cleaned-up web view off its wrapper and releases it. */
final class CleanupRunnable implements Runnable {
    private final KonyWeb owner;

    CleanupRunnable(KonyWeb owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stopLoading();
        if (owner.getParent() instanceof ViewGroup) {
            ((ViewGroup) owner.getParent()).removeView(owner);
        }
        owner.destroy();
    }
}
