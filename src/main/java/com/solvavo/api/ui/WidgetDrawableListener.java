/*
 * Stores each changed drawable on the wrapped SegmentItem's field, then has the item apply it.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import app.layout.DrawableListener;

final class WidgetDrawableListener implements DrawableListener 
{
	private SegmentItem view;
	
	WidgetDrawableListener(SegmentItem view) 
	{
        this.view = view;
    }

	@Override
	public final void onDrawableChanged(Drawable drawable) 
	{
		view.drawable = drawable;
		view.applyDrawable();
	}
}
