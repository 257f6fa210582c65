/*
 * Passes focus changes on each CheckGroup box back to its group, which applies the focused style
 * on gain and the normal style on loss.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.TextView;

final class CheckGroupFocusListener implements View.OnFocusChangeListener {
    private CheckGroup group;

    CheckGroupFocusListener(CheckGroup cg) {
        this.group = cg;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.group.applyFocusedStyle((TextView)v);
        } else {
            this.group.applyNormalStyle((TextView)v);
        }
    }
}
