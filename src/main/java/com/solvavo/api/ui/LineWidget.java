/*
 * Builds the script's line view lazily: the first getWidget call creates the divider, sizes it
 * from the stored thickness and hands back its wrapper. Later thickness changes resize the live
 * divider. Cleanup drops it so it can be built again.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * The script's line ("Line"): a horizontal SegmentDivider across its parent, "thickness" (dp,
 * 1 when not given) high.
 */
public final class LineWidget extends LuaWidget {
	public static final String ATTR_THICKNESS = "thickness";

	private SegmentDivider divider;

	public LineWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
		super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
		init(widget, layout, platform);
	}

	/** A copy of another line's properties (a clone). */
	private LineWidget(LineWidget source) {
		super(source, CopyMode.allEntries());
	}

	@Override
	public String getType() {
		return "Line";
	}

	/** The line's wrapper: the view a container places. */
	@Override
	public View getWidget() {
		if (divider == null) {
			// Falls back to the application context when no activity context is available.
			divider = new SegmentDivider(KonyMain.getActContext() != null ? KonyMain.getActContext()
					: KonyApplication.getAppContext());
			divider.setOrientation(1);
			divider.setThickness(thickness(super.getTable(ATTR_THICKNESS)));
			divider.attachToParent();
			widgetView = divider.getWrapper();
			setWidgetID(widgetView);
			widgetState = KONY_WIDGET_RESTORE;
		}
		return widgetView;
	}

	/**
	 * Any non-number, such as nil or a string, gives 1. A fraction is truncated, so 2.7 gives 2.
	 */
	private static int thickness(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : 1;
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		// Until getWidget has built the divider, thickness goes to super.applyProperty like any
		// other key.
		if (ATTR_THICKNESS.equals(key) && divider != null) {
			divider.setThickness(thickness(value));
			divider.requestLayout();
			return;
		}
		super.applyProperty(key, value);
	}

	@Override
	public LuaWidget createClone() {
		LineWidget clone = new LineWidget(this);
		clone.copyProperties(this);
		return clone;
	}

	@Override
	public void cleanup() {
		// The next getWidget call then builds a fresh divider.
		divider = null;
		super.cleanup();
	}
}
