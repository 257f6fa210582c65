package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

/**
 * Sign and decimal flags come from TextInputWidget; the widget argument is not kept.
 */
final class DigitsInputListener extends DigitsKeyListener {

	DigitsInputListener(TextInputWidget parentField, boolean requireSign, boolean requireDecimal) {
		// Key filtering follows the allowSign and allowDecimal flags set through setInputFlag.
		super(requireSign, requireDecimal);
	}

	/**
	 * Reports the phone input class to the input method.
	 */
	@Override
	public final int getInputType() {
		return InputType.TYPE_CLASS_PHONE;
	}

}
