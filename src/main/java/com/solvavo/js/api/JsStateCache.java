package com.solvavo.js.api;

import java.util.Hashtable;

/**
 * State the JavaScript libraries keep between calls by key; the app reset (a new JS context)
 * drops it.
 */
public final class JsStateCache {
	static final Hashtable<String, Object> values = new Hashtable<String, Object>();

	private JsStateCache() {
	}

	public static void reset() {
		values.clear();
	}
}
