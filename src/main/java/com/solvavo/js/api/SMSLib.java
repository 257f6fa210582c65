/*
 * kony.phone.retrieveSMS(callback[, options]): starts an SMS listener through SMSManager (the SMS
 * Retriever, or the user-consent flow with SMSListenerType 22); clearSMSListeners([type]) and
 * getAppHashKey() go to SMSManager's methods of those names.
 */
package com.solvavo.js.api;

import com.solvavo.api.sms.SMSManager;
import com.solvavo.libintf.Library;

public final class SMSLib implements Library {
	private static final String[] methodNames = {"retrieveSMS", "clearSMSListeners", "getAppHashKey"};

	public final Object[] execute(final int idx, final Object[] params) {
		switch (idx) {
			case 0:
				SMSManager.getInstance().startSMSListener(params);
				return null;
			case 1:
				SMSManager.getInstance().clearSMSListeners(params);
				return null;
			case 2:
				return new Object[] {SMSManager.getInstance().getAppHashKey()};
			default:
				return null;
		}
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.phone";
	}
}
