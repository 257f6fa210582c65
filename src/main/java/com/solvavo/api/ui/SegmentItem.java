package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import app.layout.PullPushAnimator;

/**
 * A row of widgets (the box layout ScrollableBox builds on). A form puts one marked as header or
 * footer into its header or footer layout rather than its content (FormLayout.addChild).
 */
public class SegmentItem extends LinearLayout {
	private boolean header;
	private boolean footer;
	/** A background loaded apart from the skin (WidgetDrawableListener); applyDrawable shows it. */
	Drawable drawable;

	/** The box's own layout parameters, applied by applyLayout. */
	protected LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
	/** Set once applyLayout has run; later calls do nothing. */
	protected boolean layoutApplied;
	/** Set when the width is a fraction of the screen width (setWidth(float)). */
	protected boolean widthFractionSet;
	protected float widthFraction = 1;
	/** The least width of a box, as a fraction of the screen width. */
	protected float minWidthFraction = 1;
	private int[] paddings;

	public SegmentItem(Context context) {
		super(context);
	}

	/** The scroll view of a scrolling box; null for a plain one. */
	public View getScrollView() {
		return null;
	}

	/** The view that goes into the parent: the box itself, or what wraps it. */
	public View getOuterView() {
		return this;
	}

	public void applyLayout() {
		if (layoutApplied) {
			return;
		}
		applyCommonLayout();
		setLayoutParams(params);
		layoutApplied = true;
	}

	/** What every box applies to itself, wherever it is placed: its paddings. */
	protected final void applyCommonLayout() {
		if (paddings != null) {
			setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
		}
	}

	public final void setPaddings(int[] values) {
		paddings = values;
		if (layoutApplied) {
			applyCommonLayout();
		}
	}

	private void relayout() {
		if (layoutApplied) {
			setLayoutParams(params);
		}
	}

	public void setFillHeight(boolean expand) {
		params.height = expand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		relayout();
	}

	public void setWidth(int width) {
		params.width = width;
		relayout();
	}

	/** A width as a fraction of the screen width. */
	public void setWidth(float fraction) {
		widthFraction = fraction;
		widthFractionSet = true;
		params.width = (int) (getResources().getDisplayMetrics().widthPixels * fraction);
		relayout();
	}

	public void setHeight(int height) {
		params.height = height;
		relayout();
	}

	public void setWeight(float weight) {
		params.width = 0;
		params.weight = weight;
		relayout();
	}

	public void setMargins(int[] margins) {
		params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		relayout();
	}

	public void addChild(View child) {
		addView(child);
	}

	public void addChild(View child, int index) {
		addView(child, Math.min(index, getChildCount()));
	}

	public void setWidgetVisibility(int visibility) {
		setVisibility(visibility);
	}

	/** Lays the box out again after its children changed. */
	public void update() {
		requestLayout();
	}

	// A plain box does not scroll: the scrolling settings below take effect in ScrollableBox.

	public void setScrollMode(int mode) {
	}

	public void setScrollBarsEnabled(boolean enable) {
	}

	public void setPagingEnabled(boolean enable) {
	}

	public void setHeaderAlignTop(boolean value) {
	}

	public void setFooterAlignBottom(boolean value) {
	}

	public void setRefreshListener(PullPushAnimator listener) {
	}

	public void setFadingEdgesEnabled(boolean enable) {
	}

	public void setFadingEdgeLengthDp(int length) {
	}

	public void setFillViewportEnabled(boolean value) {
	}

	public void requestScrollToView(View child) {
	}

	public void requestScrollToPosition(int position) {
	}

	public void requestScrollToOffset(int offset) {
	}

	public int getContentScrollX() {
		return 0;
	}

	public int getContentScrollY() {
		return 0;
	}

	public void scrollContentTo(int x, int y) {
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
