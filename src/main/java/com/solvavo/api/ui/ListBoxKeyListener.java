package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key closes the list box's dialog and gives the focus back to the box.
 */
final class ListBoxKeyListener implements DialogInterface.OnKeyListener {
    private ListBoxWidget listBox;

    ListBoxKeyListener(ListBoxWidget listBox) {
        this.listBox = listBox;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            this.listBox.setFocus();
        }
        return true;
    }
}
