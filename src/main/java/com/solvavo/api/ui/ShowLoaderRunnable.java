package com.solvavo.api.ui;

final class ShowLoaderRunnable implements Runnable {
    private ReactNativeContainer container;

    ShowLoaderRunnable(ReactNativeContainer container) {
        this.container = container;
    }

    @Override
    public final void run() {
        // If start already dismissed the loader before this runs, loadingDialog is null and nothing is shown.
        if (container.loadingDialog != null) {
            container.loadingDialog.show();
        }
    }
}
