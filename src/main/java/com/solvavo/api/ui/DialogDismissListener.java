package com.solvavo.api.ui;

import android.content.DialogInterface;

/**
 * The list box's dialog closed: the focus goes back to the box.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private ListBoxWidget.DialogClickListener opener;

    DialogDismissListener(ListBoxWidget.DialogClickListener opener) {
        this.opener = opener;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.opener.owner().setFocus();
    }
}
