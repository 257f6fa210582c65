package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame a page of a pager holds its widget's view in (SwipePagerView sizes the flex layout it
 * finds as its first child).
 */
public class WidgetContainer extends FrameLayout {
	public WidgetContainer(Context context) {
		super(context);
	}
}
