package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.ScrollView;

/**
 * A popup window whose content scrolls, shown next to an anchor view. It follows the anchor on
 * the first frames after showing (PreDrawHandler, removed when the queue is idle by IdleRemover),
 * closes on a touch outside unless modal (PopupTouchHandler) and reports its dismissal
 * (PopupDismissHandler).
 */
public class PopupHolder extends PopupWindow {
	final ScrollView scrollView;
	final boolean modal;
	View anchorView;
	boolean idleHandlerPending;
	final ViewTreeObserver.OnPreDrawListener preDrawListener;
	PopupWindow.OnDismissListener dismissListener;
	private final View content;
	private int offsetX;
	private int offsetY;

	public PopupHolder(Context context, View content, boolean modal) {
		super(context);
		this.content = content;
		this.modal = modal;
		scrollView = new ScrollView(context);
		scrollView.addView(content);
		setContentView(scrollView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchInterceptor(new PopupTouchHandler(this));
		super.setOnDismissListener(new PopupDismissHandler(this));
		preDrawListener = new PreDrawHandler(this);
	}

	/** The listener PopupDismissHandler calls once the popup is gone. */
	@Override
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		dismissListener = listener;
	}

	/** Shows the popup below the anchor, moved by x and y, scrolled to its top. */
	public void show(View anchor, int x, int y) {
		anchorView = anchor;
		offsetX = x;
		offsetY = y;
		updateLayout();
		showAsDropDown(anchor, x, y);
		if (anchor.getViewTreeObserver().isAlive()) {
			anchor.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		}
		scrollView.post(new ScrollResetTask(this));
	}

	/** Sizes the window to its content, within the screen. */
	void updateLayout() {
		int screenWidth = content.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = content.getResources().getDisplayMetrics().heightPixels;
		content.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		setWidth(content.getMeasuredWidth());
		setHeight(Math.min(content.getMeasuredHeight(), screenHeight));
	}

	/** Moves the shown window to the anchor's present place. */
	void updatePosition() {
		if (anchorView != null && isShowing()) {
			update(anchorView, offsetX, offsetY, getWidth(), getHeight());
		}
	}

	@Override
	public void dismiss() {
		if (anchorView != null && anchorView.getViewTreeObserver().isAlive()) {
			anchorView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		}
		super.dismiss();
	}
}
