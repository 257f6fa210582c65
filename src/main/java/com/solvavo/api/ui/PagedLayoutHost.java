/*
 * Declares what a paged content host must offer: adding children at an index or with layout
 * params, scrolling to coordinates or a single position, setting the page count, index and bounds,
 * listeners for page state, scrolling and touch, and switches for paging, clipping, bouncing,
 * fill, scrollbars, flex mode and overscroll.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.layout.AnimatedLayout;

/**
 * Layout that shows children as scrollable pages; addChildView and removeChildView carry the same
 * arguments as ViewGroup's addView and removeView. A form's content is one (FormLayout).
 */
public interface PagedLayoutHost {
	void addChildView(View child, android.view.ViewGroup.LayoutParams params);
	void addViewAt(View child, int index);
	void addViewAt(View child, int index, android.view.ViewGroup.LayoutParams params);
	/**
	 * Scroll coordinates are long, unlike the int page bounds, and smooth selects animated
	 * scrolling.
	 */
	void scrollTo(long scrollX, long scrollY, boolean smooth);
	void setPageCount(int pageCount);
	void setPageIndex(int pageIndex);
	void setPageListener(StateListener listener);
	void setScrollListener(AnimatedLayout.ScrollListener listener);
	void setTouchListener(AnimatedLayout.TouchListener tListener);
	void setPageBounds(int left, int top);
	void addChildView(View view);
	void scrollToPosition(long position);
	void removeChildView(View child);
	/**
	 * Declares separate ViewGroup accessors for the pages and for the parent; implementations
	 * decide whether they return the same object.
	 */
	ViewGroup getPagesContainer();
	void clearPages();
	void refreshPages();
	ViewGroup getParentContainer();
	void setOrientation(int orientation);
	void setPagingEnabled(boolean value);
	void setClipping(boolean value);
	void setSmoothScroll(boolean value);
	void setBounceEnabled(boolean value);
	void setFillViewport(boolean value);
	void setScrollbarVisible(boolean value);
	void setFlexMode(boolean value);
	void setPagingMode(boolean value);
	void setFormType(int type);
	void setOverscrollEnabled(boolean value);
	void setContentLayoutParams(AnimatedLayout.ContentLayoutParams params);
}
