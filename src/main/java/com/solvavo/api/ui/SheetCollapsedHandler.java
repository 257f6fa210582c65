package com.solvavo.api.ui;

/** Passes the dialog's Collapsed event to the bottom sheet's onCollapsed callback. */
final class SheetCollapsedHandler implements KonyBottomSheetDialog.CollapsedCallback {
    private final BottomSheet sheet;

    SheetCollapsedHandler(BottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onCollapsed() {
        this.sheet.postCallback(this.sheet.onCollapsed);
    }
}
