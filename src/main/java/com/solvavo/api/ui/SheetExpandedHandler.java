package com.solvavo.api.ui;

/** Passes the dialog's Expanded event to the bottom sheet's onExpanded callback. */
final class SheetExpandedHandler implements KonyBottomSheetDialog.ExpandedCallback {
    private final BottomSheet sheet;

    SheetExpandedHandler(BottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onExpanded() {
        this.sheet.postCallback(this.sheet.onExpanded);
    }
}
