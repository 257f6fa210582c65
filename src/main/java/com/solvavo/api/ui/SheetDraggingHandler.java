package com.solvavo.api.ui;

/** Passes the dialog's DraggingStarted event to the bottom sheet's onDraggingStarted callback. */
final class SheetDraggingHandler implements KonyBottomSheetDialog.DraggingCallback {
    private final BottomSheet sheet;

    SheetDraggingHandler(BottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onDragging() {
        this.sheet.postCallback(this.sheet.onDraggingStarted);
    }
}
