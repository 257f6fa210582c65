/*
 * kony.localAuthentication: fingerprint status, authentication and its cancelling, through
 * FingerprintAuth. Statuses come back as numbers (5000 ready or succeeded, 5001 to 5012 the
 * reasons FingerprintAuth names).
 */
package com.solvavo.api;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

import app.layout.FingerprintAuth;

public final class LocalAuthenticationLib implements Library {
	/**
	 * A method's index here is the id execute switches on (0 status, 1 authenticate, 2 cancel), so
	 * reordering the names changes which call runs.
	 */
	private static final String[] methodNames = {"getStatusForAuthenticationMode", "authenticate", "cancelAuthentication"};
	private final Context context;

	public LocalAuthenticationLib(Context context) {
		this.context = context;
	}

	@Override
	public final Object[] execute(int i, Object[] args) {
		// Indexing methodNames first means an id outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException before FingerprintAuth is reached.
		KonyApplication.getLogger().log(1, "JSLocalAuthenticationLib", " ENTRY kony.localAuthentication." + methodNames[i]);
		FingerprintAuth auth = FingerprintAuth.getInstance(context);
		switch (i) {
			case 0:
				return auth.getAuthenticationStatus(args);
			case 1:
				auth.authenticate2(args);
				break;
			case 2:
				auth.cancelAuthentication();
				break;
		}
		// Only the status query returns a value; authenticate and cancel give the script null.
		return null;
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.localAuthentication";
	}
}
