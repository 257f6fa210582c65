package com.solvavo.api.ui;

import java.util.Hashtable;

/**
 * The widgets kept for reuse by id; an app reset cleans them up.
 */
public final class WidgetCacheManager {
	private static WidgetCacheManager instance;
	final Hashtable<String, Object> entries = new Hashtable<String, Object>();

	private WidgetCacheManager() {
	}

	public static synchronized WidgetCacheManager getInstance() {
		if (instance == null) {
			instance = new WidgetCacheManager();
		}
		return instance;
	}

	public final void cleanup() {
		entries.clear();
	}
}
