package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

/**
 * A row of widgets (the box layout ScrollableBox builds on). A form puts one marked as header or
 * footer into its header or footer layout rather than its content (FormLayout.addChild).
 */
public class SegmentItem extends LinearLayout {
	private boolean header;
	private boolean footer;
	/** A background loaded apart from the skin (WidgetDrawableListener); applyDrawable shows it. */
	Drawable drawable;

	public SegmentItem(Context context) {
		super(context);
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public boolean isFooter() {
		return footer;
	}

	public void setFooter(boolean footer) {
		this.footer = footer;
	}

	void applyDrawable() {
		setBackground(drawable);
	}

	/** Drops the children and the background when the row goes away. */
	public void cleanup() {
		removeAllViews();
		drawable = null;
		setBackground(null);
	}
}
