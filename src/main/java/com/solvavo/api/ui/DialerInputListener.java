package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DialerKeyListener;

/**
 * class to filter all keys from num field except 0-9 and other 'dialer' keys
 *
 */
final class DialerInputListener extends DialerKeyListener {
	/**
	 * The widget argument is unused; filtering comes entirely from DialerKeyListener.
	 */
	DialerInputListener(EditFieldWidget parentField) {
	}
	
	/**
	 * Reports the phone input class to the input method.
	 */
	@Override
	public final int getInputType() {
		return InputType.TYPE_CLASS_PHONE;
	}

}
