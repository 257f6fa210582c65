/*
 * Multi-pointer gesture detection built on GestureDetector. It tracks the focus point of all
 * pointers and compares the pointer count with requiredPointers (2 by default) before reporting
 * single taps, scrolls, flings, long presses and the start of a double tap. A gesture starts when
 * an extra pointer goes down and ends when a pointer goes up; the first plain down only records
 * the focus. Timed events run through a private Handler using message 1 (show press), 2 (long
 * press) and 3 (single-tap confirmation after the double-tap timeout), which onTouchEvent
 * schedules and cancels. The saved down event, the last up event and the pending-tap, long-press
 * and double-tap flags are shared between touch events and that handler.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import uikit.GestureListener;

// Gesture detector that only reports gestures made with the required number of pointers.
public final class ExtendedGestureDetector extends GestureDetector {
	/**
	 * Timeouts in milliseconds, read once from ViewConfiguration in the static block.
	 */
	private static final int DOUBLE_TAP_TIMEOUT;
	private static final int LONG_PRESS_TIMEOUT;
	private static final int TAP_TIMEOUT;
	private final GestureListener listener;
	private final Handler mHandler;
	private boolean mStillDown;
	private boolean longPressed;
	private boolean longpressEnabled;
	private OnDoubleTapListener mDoubleTapListener;
	private MotionEvent mCurrentDownEvent;
	private MotionEvent previousUpEvent;
	/**
	 * True from a pointer-down until movement beyond the touch slop turns the gesture into a
	 * scroll. While it is true, the up event reports a tap instead of checking for a fling.
	 */
	private boolean pendingTap;
	/**
	 * Cleared once movement passes the scroll slop. A later pointer-down counts as a double tap
	 * only while this is still set.
	 */
	private boolean tapCandidate;
	private int maxFlingVelocity;
	private int minFlingVelocity;
	/**
	 * Slops are stored squared so that squared distances can be compared without a square root.
	 * The scroll slop equals the touch slop here.
	 */
	private int scrollSlopSquare;
	private int touchSlopSquare;
	private int doubleTapSlopSquare;
	private float downFocusX;
	private float downFocusY;
	private boolean doubleTapped;
	private float lastFocusX;
	private float lastFocusY;
	private VelocityTracker mVelocityTracker;
	/**
	 * Number of pointers a gesture must have to be reported. GestureHandle sets it to its gesture
	 * mode.
	 */
	private int requiredPointers;

	private ExtendedGestureDetector(final Context context, final GestureListener listener, final Handler handler) {
		// onTouchEvent is overridden and never calls the base version, so the base class's own
		// detection does not run.
		super(null, listener, null);
		this.requiredPointers = 2;
		this.mHandler = new GestureMessageHandler();
		this.listener = listener;
		if (listener instanceof OnDoubleTapListener) {
			this.setOnDoubleTapListener((OnDoubleTapListener) listener);
		}
		if (this.listener == null) {
			throw new NullPointerException("OnGestureListener must not be null");
		}
		// Touch and fling thresholds come from the application context's ViewConfiguration; the
		// context argument is not used.
		final Context appContext = KonyMain.getAppContext();
		this.longpressEnabled = true;
		final ViewConfiguration configuration = ViewConfiguration.get(appContext);
		final int scaledTouchSlop = configuration.getScaledTouchSlop();
		final int scaledDoubleTapSlop = configuration.getScaledDoubleTapSlop();
		this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		this.touchSlopSquare = scaledTouchSlop * scaledTouchSlop;
		this.scrollSlopSquare = this.touchSlopSquare;
		this.doubleTapSlopSquare = scaledDoubleTapSlop * scaledDoubleTapSlop;
	}

	@Deprecated
	public ExtendedGestureDetector(final GestureListener listener) {
		this(null, listener, null);
	}

	public final void setRequiredPointers(final int requiredPointers) {
		this.requiredPointers = requiredPointers;
	}

	@Override
	public final void setOnDoubleTapListener(final OnDoubleTapListener mDoubleTapListener) {
		this.mDoubleTapListener = mDoubleTapListener;
	}

	@Override
	public final void setIsLongpressEnabled(final boolean longpressEnabled) {
		this.longpressEnabled = longpressEnabled;
	}

	@Override
	public final boolean isLongpressEnabled() {
		return this.longpressEnabled;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent motionEvent) {
		final int action = motionEvent.getAction();
		if (this.mVelocityTracker == null) {
			this.mVelocityTracker = VelocityTracker.obtain();
		}
		this.mVelocityTracker.addMovement(motionEvent);
		// 0x6 is ACTION_POINTER_UP. Masking with 0xFF drops the pointer-index bits.
		final boolean pointerUp = (action & 0xFF) == 0x6;
		int actionIndex;
		if (pointerUp) {
			actionIndex = motionEvent.getActionIndex();
		} else {
			actionIndex = -1;
		}
		final int pointerCount = motionEvent.getPointerCount();
		float sumX = 0.0f;
		float sumY = 0.0f;
		// Focus point of all pointers, leaving out the one going up.
		for (int i = 0; i < pointerCount; ++i) {
			if (actionIndex != i) {
				sumX += motionEvent.getX(i);
				sumY += motionEvent.getY(i);
			}
		}
		float divisor;
		// Example: with three pointers and one lifting, the sum of the other two is divided by 2,
		// so the focus does not jump toward the lifted finger.
		if (pointerUp) {
			divisor = pointerCount - 1;
		} else {
			divisor = pointerCount;
		}
		final float focusX = sumX / divisor;
		final float focusY = sumY / divisor;
		boolean handled = false;
		switch (action & 0xFF) {
		// Cancel (3) drops every timed message, the velocity tracker and all gesture flags.
		case 3: {
			this.mHandler.removeMessages(1);
			this.mHandler.removeMessages(2);
			this.mHandler.removeMessages(3);
			this.mVelocityTracker.recycle();
			this.mVelocityTracker = null;
			this.doubleTapped = false;
			this.mStillDown = false;
			this.pendingTap = false;
			this.tapCandidate = false;
			if (this.longPressed) {
				this.longPressed = false;
			}
			return false;
		}
		// Pointer up (6) ends the gesture. It continues a double tap, ends a long press, reports a
		// tap if the slop was never crossed, or otherwise checks for a fling. pointerCount still
		// includes the lifting pointer, so with two required, the first of two fingers lifting
		// matches.
		case 6: {
			this.mStillDown = false;
			final MotionEvent upEvent = MotionEvent.obtain(motionEvent);
			if (this.doubleTapped) {
				if (pointerCount == this.requiredPointers) {
					handled = this.mDoubleTapListener.onDoubleTapEvent(motionEvent);
				}
			} else if (this.longPressed) {
				this.mHandler.removeMessages(3);
				this.longPressed = false;
			} else if (this.pendingTap) {
				handled = (pointerCount == this.requiredPointers && this.listener.onSingleTapUp(motionEvent));
			} else {
				final VelocityTracker mVelocityTracker = this.mVelocityTracker;
				final int pointerId = motionEvent.getPointerId(0);
				// Velocities are in pixels per second (units of 1000), capped at the maximum fling
				// velocity and taken from the pointer at index 0. Either axis above the minimum
				// counts as a fling.
				mVelocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
				final float yVelocity = mVelocityTracker.getYVelocity(pointerId);
				final float xVelocity = mVelocityTracker.getXVelocity(pointerId);
				if ((Math.abs(yVelocity) > this.minFlingVelocity || Math.abs(xVelocity) > this.minFlingVelocity)
						&& pointerCount == this.requiredPointers) {
					handled = this.listener.onFling(this.mCurrentDownEvent, motionEvent, xVelocity, yVelocity);
					KonyApplication.getLogger().log(0, "KonyGestureDetector", "The number of fingers are " + motionEvent.getPointerCount());
				}
			}
			// The up event is kept so the next pointer-down can be timed against it for a double
			// tap.
			if (this.previousUpEvent != null) {
				this.previousUpEvent.recycle();
			}
			this.previousUpEvent = upEvent;
			if (this.mVelocityTracker != null) {
				this.mVelocityTracker.recycle();
				this.mVelocityTracker = null;
			}
			this.doubleTapped = false;
			// Show-press and long-press messages are cancelled. Message 3 stays, so a single tap
			// can still be confirmed.
			this.mHandler.removeMessages(1);
			this.mHandler.removeMessages(2);
			return handled;
		}
		// Move (2) is ignored after a long press. During a double tap, every move goes to
		// onDoubleTapEvent.
		case 2: {
			if (this.longPressed) {
				return false;
			}
			// Scroll distance is the last focus minus the current focus, matching the sign
			// convention of GestureDetector.onScroll.
			final float scrollX = this.lastFocusX - focusX;
			final float scrollY = this.lastFocusY - focusY;
			if (this.doubleTapped) {
				return false | this.mDoubleTapListener.onDoubleTapEvent(motionEvent);
			}
			if (this.pendingTap) {
				final int deltaX = (int) (focusX - this.downFocusX);
				final int deltaY = (int) (focusY - this.downFocusY);
				// Example: a focus 10 px right and 5 px down from the down focus gives 125, which
				// is compared with the squared slop.
				final int distance = deltaX * deltaX + deltaY * deltaY;
				boolean onScroll;
				// If the slop is crossed with a different pointer count, the tap stays pending but
				// tapCandidate is still cleared.
				if (distance > this.touchSlopSquare && pointerCount == this.requiredPointers) {
					onScroll = this.listener.onScroll(this.mCurrentDownEvent, motionEvent, scrollX, scrollY);
					this.lastFocusX = focusX;
					this.lastFocusY = focusY;
					this.pendingTap = false;
					this.mHandler.removeMessages(3);
					this.mHandler.removeMessages(1);
					this.mHandler.removeMessages(2);
				} else {
					onScroll = false;
				}
				if (distance > this.scrollSlopSquare) {
					this.tapCandidate = false;
				}
				return onScroll;
			}
			// After the tap phase, moves under one pixel on both axes are dropped without updating
			// the last focus, so small moves add up until one counts.
			if ((Math.abs(scrollX) >= 1.0f || Math.abs(scrollY) >= 1.0f) && pointerCount == this.requiredPointers) {
				final boolean onScroll = this.listener.onScroll(this.mCurrentDownEvent, motionEvent, scrollX, scrollY);
				this.lastFocusX = focusX;
				this.lastFocusY = focusY;
				return onScroll;
			}
			return false;
		}
		// Pointer down (5) starts a gesture. If a pending message 3 shows a recent tap, this down
		// is tested as its second tap: it must come within the double-tap timeout of the last up
		// and within the double-tap slop of the saved down.
		case 5: {
			if (this.mDoubleTapListener != null) {
				final boolean hasMessages = this.mHandler.hasMessages(3);
				if (hasMessages) {
					this.mHandler.removeMessages(3);
				}
				boolean doubleTapStarted = false;
				if (this.mCurrentDownEvent != null && this.previousUpEvent != null && hasMessages) {
					final MotionEvent mCurrentDownEvent = this.mCurrentDownEvent;
					final MotionEvent previousUpEvent = this.previousUpEvent;
					boolean isDoubleTap = false;
					if (this.tapCandidate && motionEvent.getEventTime() - previousUpEvent.getEventTime() <= ExtendedGestureDetector.DOUBLE_TAP_TIMEOUT) {
						// Distances use the coordinates of the first pointer of each event.
						final int deltaX = (int) mCurrentDownEvent.getX() - (int) motionEvent.getX();
						final int deltaY = (int) mCurrentDownEvent.getY() - (int) motionEvent.getY();
						isDoubleTap = deltaX * deltaX + deltaY * deltaY < this.doubleTapSlopSquare;
					}
					if (isDoubleTap && pointerCount == this.requiredPointers) {
						this.doubleTapped = true;
						handled = this.mDoubleTapListener.onDoubleTap(this.mCurrentDownEvent)
								| this.mDoubleTapListener.onDoubleTapEvent(motionEvent);
						doubleTapStarted = true;
					}
				}
				// A down that does not start a double tap schedules message 3.
				// onSingleTapConfirmed then fires after the timeout, unless another down removes
				// the message first or the pointers are still down.
				if (!doubleTapStarted && pointerCount == this.requiredPointers) {
					this.mHandler.sendEmptyMessageDelayed(3, ExtendedGestureDetector.DOUBLE_TAP_TIMEOUT);
				}
			}
			this.lastFocusX = focusX;
			this.downFocusX = focusX;
			this.lastFocusY = focusY;
			this.downFocusY = focusY;
			if (this.mCurrentDownEvent != null) {
				this.mCurrentDownEvent.recycle();
			}
			this.mCurrentDownEvent = MotionEvent.obtain(motionEvent);
			this.pendingTap = true;
			this.tapCandidate = true;
			this.mStillDown = true;
			this.longPressed = false;
			if (this.longpressEnabled && pointerCount == this.requiredPointers) {
				this.mHandler.removeMessages(2);
				// A long press fires at the down time plus the tap and long-press timeouts, unless
				// moving past the slop, lifting or cancelling removes the message first.
				this.mHandler.sendEmptyMessageAtTime(2, this.mCurrentDownEvent.getDownTime() + ExtendedGestureDetector.TAP_TIMEOUT + ExtendedGestureDetector.LONG_PRESS_TIMEOUT);
			}
			this.mHandler.sendEmptyMessageAtTime(1, this.mCurrentDownEvent.getDownTime() + ExtendedGestureDetector.TAP_TIMEOUT);
			// onDown is reported for every pointer-down, whatever the pointer count.
			return handled | this.listener.onDown(motionEvent);
		}
		// First down (0) only records the focus; gestures begin at a pointer-down event.
		case 0: {
			this.lastFocusX = focusX;
			this.downFocusX = focusX;
			this.lastFocusY = focusY;
			this.downFocusY = focusY;
			return handled;
		}
		default: {
			return false;
		}
		}
	}

	static {
		LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
		TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
		DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
	}

	/**
	 * Built with the default Handler constructor, so it runs on the Looper of the thread that
	 * created the detector.
	 */
	private final class GestureMessageHandler extends Handler {
		private ExtendedGestureDetector detector;

		GestureMessageHandler() {
			this.detector = ExtendedGestureDetector.this;
		}

		@Override
		public final void handleMessage(final Message message) {
			switch (message.what) {
			case 1: {
				this.detector.listener.onShowPress(this.detector.mCurrentDownEvent);
				return;
			}
			case 2: {
				// A long press removes any pending single-tap confirmation.
				this.detector.mHandler.removeMessages(3);
				this.detector.longPressed = true;
				this.detector.listener.onLongPress(this.detector.mCurrentDownEvent);
				return;
			}
			case 3: {
				// Confirms the single tap only if the pointers were lifted and not put down again.
				if (this.detector.mDoubleTapListener != null && !this.detector.mStillDown) {
					this.detector.mDoubleTapListener.onSingleTapConfirmed(this.detector.mCurrentDownEvent);
					return;
				}
				return;
			}
			default: {
				throw new RuntimeException("Unknown message " + message);
			}
			}
		}
	}
}
