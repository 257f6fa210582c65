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
        if (LuaForm.getInstance() != null) {
            LuaForm.getInstance().unregister(this.sheet);
        }
    }
}
