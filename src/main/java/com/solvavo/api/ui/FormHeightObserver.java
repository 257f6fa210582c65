/*
 * Passes scroll-view height changes to the form's registered height receivers.
 */
package com.solvavo.api.ui;

final class FormHeightObserver implements FormScrollView.FormHeightListener {
    private LuaForm form;

    FormHeightObserver(LuaForm r) {
        this.form = r;
    }

    @Override
    public final void onFormHeightChanged(int height) {
        // The height is stored in the static LuaWidget.formHeight, shared by all widgets, before
        // any receiver is called.
        LuaWidget.formHeight = height;
        for (HeightChangeReceiver listener : this.form.heightListeners) {
            listener.onFormHeightChanged(LuaWidget.formHeight);
        }
    }
}
