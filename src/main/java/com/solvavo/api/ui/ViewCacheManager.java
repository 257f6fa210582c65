package com.solvavo.api.ui;

import java.util.Hashtable;

/**
 * The views kept for reuse by id; an app reset cleans them up.
 */
public final class ViewCacheManager {
	private static ViewCacheManager instance;
	final Hashtable<String, Object> entries = new Hashtable<String, Object>();

	private ViewCacheManager() {
	}

	public static synchronized ViewCacheManager getInstance() {
		if (instance == null) {
			instance = new ViewCacheManager();
		}
		return instance;
	}

	public final void cleanup() {
		entries.clear();
	}
}
