package com.solvavo.api.ui;

import java.util.Hashtable;

/**
 * Resources loaded for the UI (drawables, fonts) kept by name; an app reset drops them.
 */
public final class UiResourceCache {
	static final Hashtable<String, Object> resources = new Hashtable<String, Object>();

	private UiResourceCache() {
	}

	public static void reset() {
		resources.clear();
	}
}
