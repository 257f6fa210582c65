package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * The scroll view of a scrollable box or a tab's content. Its mode is one of ScrollableBox's
 * SCROLL_VERTICAL (1), SCROLL_HORIZONTAL (2), SCROLL_BOTH (3) or fixed (4): in the horizontal
 * modes the content may be wider than the view, and scrollTo moves along both axes within the
 * content; touch drags scroll unless the mode is fixed or scrolling is off (a pull-to-refresh
 * parent then moves it).
 */
public class ScrollContainer extends ScrollView {
	private int scrollMode = 1;
	private boolean scrollEnabled = true;
	private boolean pagingEnabled;

	public ScrollContainer(Context context) {
		super(context);
	}

	public final void setScrollMode(int mode) {
		scrollMode = mode;
		requestLayout();
	}

	/** The same as setScrollMode (the name the tab content uses). */
	public final void setScrollDirection(int direction) {
		setScrollMode(direction);
	}

	public final int getScrollMode() {
		return scrollMode;
	}

	public final void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	public final void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	public final boolean isPagingEnabled() {
		return pagingEnabled;
	}

	public final void setFillViewportEnabled(boolean fill) {
		setFillViewport(fill);
	}

	private boolean horizontal() {
		return scrollMode == 2 || scrollMode == 3;
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		if (!horizontal()) {
			super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec,
					heightUsed);
			return;
		}
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = scrollMode == 3 ? unbounded
				: getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom()
						+ lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
		child.measure(unbounded, height);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() == 0) {
			super.scrollTo(x, y);
			return;
		}
		View child = getChildAt(0);
		int maxX = Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
		int maxY = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
		x = Math.max(0, Math.min(x, maxX));
		y = Math.max(0, Math.min(y, maxY));
		if (x != getScrollX() || y != getScrollY()) {
			super.scrollTo(x, y);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scrollEnabled && scrollMode != 4 && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scrollEnabled && scrollMode != 4 && super.onTouchEvent(event);
	}
}
