/*
 * Scrolling form content: a LinearLayout placed inside its own FormScrollView. The screen inserts
 * the scroll view returned by getParentContainer, while children are added to the layout itself.
 * Scroll requests are posted to the scroll view as small tasks that run later: clearPages scrolls
 * to the top, refreshPages to the bottom and setPageBounds to a given offset. The paging, listener
 * and animation methods of the paged-layout interface have no effect here.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.layout.AnimatedLayout;

public final class ScrollableLinearLayout extends LinearLayout implements PagedLayoutHost {
	FormScrollView scrollView;

	public ScrollableLinearLayout(final Context context) {
		super(context);
		this.scrollView = new FormScrollView(context);
		// Fill viewport stretches this layout to at least the scroll view's height when the
		// content is shorter.
		this.scrollView.setFillViewport(true);
		this.scrollView.setScrollContainer(true);
		this.scrollView.setHorizontalScrollBarEnabled(false);
		this.scrollView.setVerticalScrollBarEnabled(true);
		this.scrollView.setSmoothScrollingEnabled(true);
		// The scroll view holds this layout as its child, so the screen must add the container
		// from getParentContainer, not this view.
		this.scrollView.addView(this);
	}

	@Override
	public final void setOrientation(final int orientation) {
		super.setOrientation(orientation);
	}

	@Override
	public final void setPageIndex(final int index) {
	}

	@Override
	public final void setPageCount(final int count) {
	}

	/**
	 * This overload does nothing; programmatic scrolling goes through setPageBounds.
	 */
	@Override
	public final void scrollTo(final long x, final long y, final boolean animate) {
	}

	@Override
	public final void setPageListener(final StateListener stateListener) {
	}

	@Override
	public final void setPagingEnabled(final boolean enabled) {
	}

	@Override
	public final void setClipping(final boolean enabled) {
	}

	@Override
	public final void setScrollListener(final AnimatedLayout.ScrollListener scrollListener) {
	}

	@Override
	public final void scrollToPosition(final long position) {
	}

	@Override
	public final void setTouchListener(final AnimatedLayout.TouchListener touchListener) {
	}

	@Override
	public final void clearPages() {
		// Posted rather than run at once, so the scroll happens later on the scroll view's message
		// queue.
		this.scrollView.post(new ScrollToTopTask(this));
	}

	@Override
	public final void refreshPages() {
		if (this.scrollView != null) {
			this.scrollView.post(new ScrollToBottomTask(this));
		}
	}

	@Override
	public final void setPageBounds(final int x, final int y) {
		if (this.scrollView != null) {
			this.scrollView.post(new ScrollToPositionTask(this, x, y));
		}
	}

	@Override
	public final void setSmoothScroll(final boolean enabled) {
	}

	@Override
	public final void setBounceEnabled(final boolean enabled) {
	}

	@Override
	public final ViewGroup getParentContainer() {
		return this.scrollView;
	}

	@Override
	public final void addViewAt(final View view, final int index) {
		this.addView(view, index);
	}

	@Override
	public final void addViewAt(final View view, final int index, final ViewGroup.LayoutParams layoutParams) {
		this.addView(view, index, layoutParams);
	}

	@Override
	public final void addChildView(final View view) {
		this.addView(view);
	}

	@Override
	public final void addChildView(final View view, final ViewGroup.LayoutParams layoutParams) {
		this.addView(view, layoutParams);
	}

	@Override
	public final void removeChildView(final View view) {
		this.removeView(view);
	}

	@Override
	public final ViewGroup getPagesContainer() {
		return this;
	}

	@Override
	public final void setFillViewport(final boolean enabled) {
	}

	@Override
	public final void setScrollbarVisible(final boolean visible) {
	}

	// Paging, the form type and overscroll belong to the paged (animated) content; a plain
	// scrolling form has none of them.
	@Override
	public final void setFlexMode(final boolean enabled) {
	}

	@Override
	public final void setPagingMode(final boolean enabled) {
	}

	@Override
	public final void setFormType(final int type) {
	}

	@Override
	public final void setOverscrollEnabled(final boolean enabled) {
	}

	@Override
	public final void setContentLayoutParams(final AnimatedLayout.ContentLayoutParams params) {
		// The paged layout's params are applied to this layout inside the scroll view, not to the
		// scroll view.
		this.setLayoutParams(params);
	}
}
