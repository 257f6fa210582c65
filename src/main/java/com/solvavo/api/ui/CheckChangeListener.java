package com.solvavo.api.ui;

import android.widget.CompoundButton;

/**
 * Tells the check box group's listener that an item was checked or unchecked by the user; changes
 * the group makes itself (suppressCallbacks) are not reported.
 */
final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    private CheckGroup group;

    CheckChangeListener(CheckGroup group) {
        this.group = group;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!this.group.suppressCallbacks && this.group.listener != null) {
            this.group.listener.onChanged();
        }
    }
}
