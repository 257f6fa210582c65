package com.solvavo.api.ui;

import java.util.Hashtable;

/**
 * UI state kept across forms by key (such as a widget's last scroll position or selection); an
 * app reset drops it.
 */
public final class UiStateCache {
	static final Hashtable<String, Object> states = new Hashtable<String, Object>();

	private UiStateCache() {
	}

	public static void reset() {
		states.clear();
	}
}
