package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A row of item views with the selected one in the centre, the others drawn smaller the farther
 * they are from it. Drags move the row, flings and taps on a neighbour are run by
 * PagerGestureListener, and the motion is stepped by PagerHandler's messages: 1 and -1 step toward
 * a selected index, 1039 follows a fling, 1037 and 1038 settle the row on an item. scrollState is
 * 769 when idle and 770 while flinging.
 */
public class PagerLayout extends ViewGroup {
	static final String TAG = "PagerLayout";

	/** Told when the row settles on an item (selected) or the centred item is tapped. */
	public interface Listener {
		void onItemSelected(int index);

		void onItemTapped(int index);
	}

	int selectedIndex;
	/** The index of the child in the centre. */
	int currentIndex;
	/** The number of items. */
	int rowCount;
	/** The distance between the centres of two neighbouring items. */
	int stepSize = 1;
	int scrollState = 769;
	Listener listener;
	final Scroller scroller;
	final PagerHandler handler;
	private final GestureDetector gestureDetector;
	private int offset;
	private int state;
	private boolean loopEnabled;
	private float lastX;
	private final Matrix childMatrix = new Matrix();

	public PagerLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
		handler = new PagerHandler(this);
		gestureDetector = new GestureDetector(context, new PagerGestureListener(this));
		setChildrenDrawingOrderEnabled(true);
		setWillNotDraw(false);
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	public final void addItem(View view) {
		addView(view);
		rowCount = getChildCount();
	}

	public final void setLoopEnabled(boolean enabled) {
		loopEnabled = enabled;
	}

	final boolean isLoopEnabled() {
		return loopEnabled;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	final void setState(int state) {
		this.state = state;
	}

	/** Moves the row by dx pixels (to the right when positive); the selection follows the centre. */
	final void scrollBy(int dx) {
		offset += dx;
		int min = -rowCount * stepSize;
		offset = Math.max(min, Math.min(stepSize, offset));
		selectedIndex = Math.round(-offset / (float) stepSize);
		currentIndex = Math.max(0, Math.min(rowCount - 1, selectedIndex));
		requestLayout();
		invalidate();
	}

	/** Goes to index: at once, or stepping there in the given direction (-1 to the right). */
	final void animateTo(int index, boolean animate, int direction) {
		if (!animate || direction == 0) {
			scrollBy(-index * stepSize - offset);
			scrollState = 769;
			if (listener != null) {
				listener.onItemSelected(index);
			}
			return;
		}
		Message m = Message.obtain();
		m.what = direction;
		m.arg1 = index;
		handler.sendMessage(m);
	}

	/** Ends a fling and settles on the nearest item. */
	final void stopScrolling() {
		scroller.forceFinished(true);
		settle();
	}

	/** Settles the row on an item once the running messages are handled. */
	final void postScrollCheck() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (scrollState == 769 && (offset % stepSize != 0 || selectedIndex != currentIndex)) {
					settle();
				}
			}
		});
	}

	private void settle() {
		int index = Math.max(0, Math.min(rowCount - 1, selectedIndex));
		int distance = -index * stepSize - offset;
		if (distance == 0) {
			selectedIndex = index;
			scrollState = 769;
			setState(0);
			if (listener != null) {
				listener.onItemSelected(index);
			}
			return;
		}
		scroller.startScroll(0, 0, distance, 0);
		Message m = Message.obtain();
		m.what = distance > 0 ? 1037 : 1038;
		m.arg1 = 0;
		m.arg2 = distance;
		handler.sendMessage(m);
	}

	/** The transform a child is drawn with: smaller by its distance from the centre. */
	final void transformChildMatrix(View child, Matrix matrix) {
		float centre = getWidth() / 2f;
		float childCentre = (child.getLeft() + child.getRight()) / 2f;
		float distance = Math.min(1f, Math.abs(childCentre - centre) / Math.max(1, stepSize));
		float scale = 1f - 0.25f * distance;
		matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (scrollState != 770) {
				int dx = (int) (event.getX() - lastX);
				scrollBy(dx);
				lastX += dx;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			postScrollCheck();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int step = Math.max(1, maxWidth);
		if (step != stepSize) {
			// Keeps the same item in the centre when the items change size.
			offset = Math.round(offset * (step / (float) stepSize));
			stepSize = step;
		}
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int centre = (r - l) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childCentre = centre + offset + i * stepSize;
			int left = childCentre - child.getMeasuredWidth() / 2;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	/** The centred child is drawn last, on top of its neighbours. */
	@Override
	protected int getChildDrawingOrder(int childCount, int drawingPosition) {
		int centre = Math.max(0, Math.min(childCount - 1, currentIndex));
		if (drawingPosition == childCount - 1) {
			return centre;
		}
		return drawingPosition >= centre ? drawingPosition + 1 : drawingPosition;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		transformChildMatrix(child, childMatrix);
		canvas.save();
		canvas.translate(child.getLeft(), child.getTop());
		canvas.concat(childMatrix);
		canvas.translate(-child.getLeft(), -child.getTop());
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return result;
	}
}
