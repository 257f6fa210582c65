package com.solvavo.api.ui;

/** Passes the dialog's Show event to the bottom sheet's onShow callback. */
final class SheetShowHandler implements KonyBottomSheetDialog.ShowCallback {
    private final BottomSheet sheet;

    SheetShowHandler(BottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onShown() {
        this.sheet.postCallback(this.sheet.onShow);
    }
}
