/*
 * Forwards a bottom-sheet expanded event by having the owning BottomSheet post its own onExpanded
 * callback.
 */
package com.solvavo.api.ui;

final class ForwardingCallback implements KonyBottomSheetDialog.ExpandedCallback {
    private BottomSheet owner;

    ForwardingCallback(BottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public final void onExpanded() {
        this.owner.postCallback(this.owner.onExpanded);
    }
}
