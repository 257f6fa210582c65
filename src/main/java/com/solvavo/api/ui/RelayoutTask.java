package com.solvavo.api.ui;

/**
 * Requests a layout of the widget; posted after its height was changed.
 */
final class RelayoutTask implements Runnable {
    private FlexContainer owner;

    RelayoutTask(FlexContainer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // This runs on the UI thread after the new layout params have been set.
        owner.requestLayout();
    }
}
