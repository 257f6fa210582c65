package com.solvavo.api.ui;

/** Passes the dialog's Settled event to the bottom sheet's onSettled callback. */
final class SheetSettlingHandler implements KonyBottomSheetDialog.SettlingCallback {
    private final BottomSheet sheet;

    SheetSettlingHandler(BottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onSettling() {
        this.sheet.postCallback(this.sheet.onSettled);
    }
}
