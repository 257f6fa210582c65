package com.solvavo.api.ui;

/** Lays the wrapper out again after the browser's height changed. */
final class HeightUpdateRunnable implements Runnable {
    private final KonyWeb owner;

    HeightUpdateRunnable(KonyWeb owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.getWrapper().requestLayout();
    }
}
