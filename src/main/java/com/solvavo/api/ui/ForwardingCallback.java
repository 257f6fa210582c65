package com.solvavo.api.ui;

final class ForwardingCallback implements SheetCallbacks.ExpandCallback {
    private BottomSheet owner;

    ForwardingCallback(BottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public final void onExpanded() {
        BottomSheet.access$2400(this.owner, this.owner.currentState);
    }
}
