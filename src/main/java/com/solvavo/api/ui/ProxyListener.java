package com.solvavo.api.ui;

final class ProxyListener implements CollapseHelper.CollapsedCallback {
    private BottomSheet sheet;

    ProxyListener(final BottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onCollapsed() {
        this.sheet.onCollapsed(this.sheet.collapseTarget);
    }
}
