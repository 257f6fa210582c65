/*
 * When the popup is dismissed, focus is first cleared from the content view on SDK levels below
 * 16. The event is then forwarded to the holder's dismissListener if one is set.
 */
package com.solvavo.api.ui;

import android.widget.PopupWindow;

import com.solvavo.android.KonyMain;

final class PopupDismissHandler implements PopupWindow.OnDismissListener {
    private PopupHolder popup;

    PopupDismissHandler(final PopupHolder popup) {
        this.popup = popup;
    }

    @Override
    public final void onDismiss() {
        if (KonyMain.mSDKVersion < 16) {
            this.popup.getContentView().clearFocus();
        }
        if (this.popup.dismissListener != null) {
            this.popup.dismissListener.onDismiss();
        }
    }
}
