/*
 * Runnable that calls showDeferred on the given BottomSheet when it runs.
 */
package com.solvavo.api.ui;

final class RefreshRunnable implements Runnable {
    private BottomSheet task;

    RefreshRunnable(BottomSheet task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.showDeferred();
    }
}
