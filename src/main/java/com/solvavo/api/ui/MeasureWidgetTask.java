/*
 * Measures a widget inside a flex parent from a table of width and height values and writes the
 * resulting pixel sizes into a second table. It runs only while the widget is in the restore state
 * and the data is a LuaTable. Each dimension is normalized, resolved to pixels against the
 * parent's metrics and layout size, and turned into a MeasureSpec. A TimeRange view is not
 * measured: its start and end times are converted instead.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.layout.AnimatedLayout;
import app.layout.LuaValues;
import app.layout.TimeRange;

import com.solvavo.vm.LuaTable;

final class MeasureWidgetTask implements Runnable {

	private LuaWidget widget;
	private Object data;
	private LuaTable table;

	MeasureWidgetTask(LuaWidget lWidget, Object data, LuaTable table) {
		this.widget = lWidget;
		this.data = data;
		this.table = table;
	}

	@Override
	public final void run() {
		if (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE && widget.isParentTypeFlex() && data instanceof LuaTable) {
			LuaTable lTable = (LuaTable) data;
			Object objValue = lTable.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
			objValue = LuaValues.normalizeDimension(objValue, 1);

			Object objValue1 = lTable.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
			objValue1 = LuaValues.normalizeDimension(objValue1, 1);
			int width = 0, height = 0;
			int widthSpec = 0, heightSpec = 0;
			// A missing value, or one normalized to Double.MAX_VALUE, leaves size 0 and mode 0.
			// Mode 0 is MeasureSpec.UNSPECIFIED, so the view picks its own size on that axis.
			if (objValue != null && ((Double) objValue) != Double.MAX_VALUE) {
				width = (int) AnimatedLayout.Dimens.toPixels(AnimatedLayout.Dimens.parse(objValue), ((AnimatedLayout) widget.parentWidget.getWidget()).getMetrics(), ((AnimatedLayout) widget.parentWidget.getWidget()).getLayoutWidth());
				// A resolved 0 becomes EXACTLY 0, while any other size is an upper bound. For
				// example, 120 px gives AT_MOST 120, and the view may measure smaller.
				widthSpec = width == 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
			}
			if (objValue1 != null && ((Double) objValue1) != Double.MAX_VALUE) {
				height = (int) AnimatedLayout.Dimens.toPixels(AnimatedLayout.Dimens.parse(objValue1), ((AnimatedLayout) widget.parentWidget.getWidget()).getMetrics(), ((AnimatedLayout) widget.parentWidget.getWidget()).getLayoutHeight());
				heightSpec = height == 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
			}

			widthSpec = View.MeasureSpec.makeMeasureSpec(width, widthSpec);
			heightSpec = View.MeasureSpec.makeMeasureSpec(height, heightSpec);

			// For TimeRange, the start time is converted against the layout width and the end time
			// against the layout height. The specs built above go unused in this branch.
			if (widget.getWidget() instanceof TimeRange) {
				width = (int) AnimatedLayout.Dimens.toPixels(((TimeRange) widget.getWidget()).getStartTime(), ((AnimatedLayout) widget.parentWidget.getWidget()).getMetrics(),
						((AnimatedLayout) widget.parentWidget.getWidget()).getLayoutWidth());
				height = (int) AnimatedLayout.Dimens.toPixels(((TimeRange) widget.getWidget()).getEndTime(), ((AnimatedLayout) widget.parentWidget.getWidget()).getMetrics(),
						((AnimatedLayout) widget.parentWidget.getWidget()).getLayoutHeight());
			} else {
				View view = widget.getWidget();
				view.measure(widthSpec, heightSpec);
				width = view.getMeasuredWidth();
				height = view.getMeasuredHeight();
			}
			// The sizes go into the caller's table, not the data table, after conversion by
			// toLuaOffset.
			table.setTable(LuaWidget.ATTR_WIDGET_WIDTH, LuaValues.toLuaOffset(width));
			table.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, LuaValues.toLuaOffset(height));
		}
	}
}
