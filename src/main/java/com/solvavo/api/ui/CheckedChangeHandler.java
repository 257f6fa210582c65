/*
 * Restyles a radio button whenever its checked state changes: it reads the RadioItem stored as the
 * button's tag and asks the owning RadioGroupWidget to apply the checked or unchecked style.
 */
package com.solvavo.api.ui;

import android.widget.CompoundButton;

final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    private RadioGroupWidget owner;

    CheckedChangeHandler(RadioGroupWidget owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
        RadioGroupWidget.RadioItem item = (RadioGroupWidget.RadioItem)button.getTag();
        if(checked) {
            this.owner.applyCheckedStyle(item.radioButton);
        } else {
            this.owner.applyUncheckedStyle(item.radioButton);
        }
    }
}
