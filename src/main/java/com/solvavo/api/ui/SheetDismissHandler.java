package com.solvavo.api.ui;

/** Passes the dialog's Dismiss event to the bottom sheet's onDismiss callback. */
final class SheetDismissHandler implements KonyBottomSheetDialog.DismissCallback {
    private final BottomSheet sheet;

    SheetDismissHandler(BottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onDismiss() {
        this.sheet.postCallback(this.sheet.onDismiss);
        if (BlurRegistry.getInstance() != null) {
            BlurRegistry.getInstance().unregister(this.sheet);
        }
    }
}
