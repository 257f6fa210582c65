/*
 * Pooled runnable that applies one key/value pair through the widget's applyProperty when run,
 * then returns itself to a pool shared by every instance.
 */
package com.solvavo.api.ui;

import layout.ObjectPool;

public final class WidgetPropertySetTask extends ObjectPool.PooledTask {

	private Object key, value;
	private LuaWidget widget;
	private final static ObjectPool pool = new ObjectPool();

	private WidgetPropertySetTask() {

	}

	public static WidgetPropertySetTask obtain(LuaWidget widget, Object key, Object value) {
		// A pooled instance is reused when acquire yields one. Otherwise a new one is created, and
		// the fields are overwritten either way.
		WidgetPropertySetTask instance = (WidgetPropertySetTask) pool.acquire();
		if (instance == null) {
			instance = new WidgetPropertySetTask();
		}
		instance.widget = widget;
		instance.key = key;
		instance.value = value;
		return instance;
	}

	@Override
	public final void run() {
		widget.applyProperty(key, value);
		// Released right after applying, so the instance must not be run again or kept after run
		// returns.
		pool.release(this);
	}

	@Override
	public final void recycle() {
		// Drops the widget and the values so an idle pooled instance holds no references to them.
		key = value = null;
		widget = null;
	}
}
