package com.solvavo.api.ui;

/** Passes the dialog's slide offset to the bottom sheet's onSliding callback. */
final class SheetSlideHandler implements KonyBottomSheetDialog.SlideCallback {
    private final BottomSheet sheet;

    SheetSlideHandler(BottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onSlide(float slideOffset) {
        this.sheet.postCallback(this.sheet.onSliding, slideOffset);
    }
}
