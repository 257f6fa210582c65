/*
 * Drives picker scroll animations one step per message. Each message advances the owner's
 * Scroller, takes the change in Y since the Y carried in arg1, moves the owner's items by it, and
 * re-posts itself with the new Y until the motion ends. Four codes form the paths: a fling that
 * either snaps to an item or hands off to a two-phase overscroll, a scroll toward a target Y, and
 * the two overscroll phases. All state lives on the owning PickerChildView, whose scroller, flags
 * and handler are read and written directly.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Message;

/**
 * The Class ScrollHandler.
 */
final class ScrollHandler extends Handler {
	private PickerChildView owner;

	/**
	 * Instantiates a new scroll handler.
	 * 
	 * @param pickerChildView
	 *            the picker child view
	 */
	ScrollHandler(PickerChildView pickerChildView) {
		owner = pickerChildView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		// Must precede getCurrY in every branch, because the Scroller only updates its current
		// position when computeScrollOffset is called.
		owner.scroller.computeScrollOffset();
		if (msg.what == 1729) {
			int lastTop = msg.arg1;
			int newTop = owner.scroller.getCurrY();

			int deltaY = newTop - lastTop;

			// Adds the distance moved whatever the direction, so deltas of +6 then -4 add 10.
			owner.scrollOffset += Math.abs(deltaY);
			owner.shiftItems(deltaY);
			int finalPosition = owner.scroller.getFinalY();
			// A tap ends the loop here without re-posting, so the fling stops at its current
			// offset.
			if (owner.tapStopped) {
				// the scrolling was stopped when the user tapped the view
				owner.adjustItemPositions(false);
				owner.flinging = false;
			} else {
				if (finalPosition == newTop) {
					// scroller has finished scrolling, snap to the nearest element
					owner.snapToItem();

				} else {
					if (!owner.overscrollTop && !owner.overscrollBottom) {
						// scrolling is not finished yet, post another message to continue
						Message newMsg = Message.obtain();
						newMsg.what = 1729;
						newMsg.arg1 = newTop;
						owner.handler.sendMessage(newMsg);
					} else {
						// handle overscrolling
						owner.scroller.startScroll(0, 0, 0, owner.maxScroll);
						// Restarting the scroller from 0 and sending an empty message, whose arg1
						// is 0, makes the first overscroll step's delta equal to the current Y.
						owner.handler.sendEmptyMessage(1731);
					}
				}
			}
		} else if (msg.what == 1730) {
			int lastTop = msg.arg1;
			int desiredTop = msg.arg2;
			int newTop = owner.scroller.getCurrY();

			int deltaY = newTop - lastTop;

			owner.scrollOffset += Math.abs(deltaY);

			// In scroll state 1037 the sign is flipped before items move, while scrollOffset above
			// has already taken the unsigned distance.
			if (owner.scrollState == 1037) {
				// invert the delta for this scroll state
				deltaY = -1 * deltaY;
			}
			owner.shiftItems(deltaY);

			if (newTop >= desiredTop) {
				// scrolling is complete
				owner.setTargetIndex(-1);
				owner.flinging = false;
				owner.updateSelectedIndex();
				if (owner.selectListener != null) {
					owner.selectListener.onItemSelected(owner, owner.adapter.getItem(owner.selectedIndex));
				}
			} else {
				// post another message to scroll
				Message newMsg = Message.obtain();
				newMsg.what = 1730;
				newMsg.arg1 = newTop;
				newMsg.arg2 = desiredTop;
				owner.handler.sendMessage(newMsg);
			}
		} else if (msg.what == 1731) {
			int lastTop = msg.arg1;
			int newTop = owner.scroller.getCurrY();

			int deltaY = newTop - lastTop;

			// In the outward phase children move with the delta at the top edge and against it at
			// the bottom. Code 1732 then applies the opposite signs over the same 0-to-maxScroll
			// run, so the two phases cancel.
			if (owner.overscrollTop) {
				owner.offsetChildren(deltaY);
			} else if (owner.overscrollBottom) {
				owner.offsetChildren(-deltaY);
			}

			// check if scroller has finished scrolling
			if (newTop >= owner.scroller.getFinalY()) {
				owner.scroller.startScroll(0, 0, 0, owner.maxScroll);
				owner.handler.sendEmptyMessage(1732);
			} else {
				// post a new message
				Message newMsg = Message.obtain();
				newMsg.what = 1731;
				newMsg.arg1 = newTop;

				owner.handler.sendMessage(newMsg);
			}
		} else if (msg.what == 1732) {
			int lastTop = msg.arg1;
			int newTop = owner.scroller.getCurrY();

			int deltaY = newTop - lastTop;

			if (owner.overscrollTop) {
				owner.offsetChildren(-deltaY);
			} else if (owner.overscrollBottom) {
				owner.offsetChildren(deltaY);
			}

			// check if scroller has finished scrolling
			if (newTop >= owner.scroller.getFinalY()) {
				owner.enableOverscrollTop(false);
				owner.enableOverscrollBottom(false);

				owner.flinging = false;

				owner.adjustItemPositions(false);
				owner.updateSelectedIndex();

				if (owner.selectListener != null) {
					owner.selectListener.onItemSelected(owner, owner.adapter.getItem(owner.selectedIndex));
				}
			} else {
				// post a new message
				Message newMsg = Message.obtain();
				newMsg.what = 1732;
				newMsg.arg1 = newTop;

				owner.handler.sendMessage(newMsg);
			}
		}
	}
}
