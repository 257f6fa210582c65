package com.solvavo.gcm;

/**
 * The push notification registration of the app (its registration token); an app reset forgets it.
 */
public final class GcmManager {
	static String registrationToken;

	private GcmManager() {
	}

	public static void reset() {
		registrationToken = null;
	}
}
