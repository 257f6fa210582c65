/*
 * Relays the bottom sheet dialog's collapse event by posting the BottomSheet's onCollapsed
 * callback through postCallback.
 */
package com.solvavo.api.ui;

final class ProxyListener implements KonyBottomSheetDialog.CollapsedCallback {
    private BottomSheet sheet;

    ProxyListener(final BottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onCollapsed() {
        this.sheet.postCallback(this.sheet.onCollapsed);
    }
}
