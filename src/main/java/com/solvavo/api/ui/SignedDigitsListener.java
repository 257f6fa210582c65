package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

final class SignedDigitsListener extends DigitsKeyListener {

    SignedDigitsListener(EditFieldWidget parentObject, boolean isSigned, boolean isdecimal) {
        // Filtering uses the given sign and decimal flags; the widget argument is not stored.
        super(isSigned, isdecimal);
    }

	/**
	 * Reports the phone input class to the input method.
	 */
	@Override
	public final int getInputType() {
		// Makes the input method show the phone keypad for this listener.
		return InputType.TYPE_CLASS_PHONE;
	}


}
