/*
 * Runs a touch-driven state machine for pull-to-refresh at the top and push-to-refresh at the
 * bottom of a PullPushView. On ACTION_DOWN, onTouchDown starts a gesture by resetting both states
 * and views. handleTouch then measures ACTION_MOVE distance from a drag start point to step the
 * header or footer through idle, pull and release states. On ACTION_UP it triggers the view's
 * refresh if the release state was reached. setHeaderHeight and setFooterThreshold supply the
 * limits, which stay 0 until called.
 */
package app.layout;

import android.view.MotionEvent;

import com.solvavo.android.KonyApplication;

public final class PullPushHandler {
	/**
	 * Header and footer use the separate ranges 0-3 and 4-7, and the same numbers are passed on to
	 * the view's setHeaderState and setFooterState.
	 */
	private static final int HEADER_IDLE = 0;
	private static final int HEADER_PULL_TO_REFRESH = 1;
	private static final int HEADER_RELEASE_TO_REFRESH = 2;
	private static final int HEADER_REFRESH_IN_PROGRESS = 3;
	private static final int FOOTER_IDLE = 4;
	private static final int FOOTER_PUSH_TO_REFRESH = 5;
	private static final int FOOTER_RELEASE_TO_REFRESH = 6;
	private static final int FOOTER_REFRESH_IN_PROGRESS = 7;

	private int headerState;
	private int footerState;
	private int touchAction;
	/**
	 * startY is rebased when a header or footer drag begins and cleared on release.
	 */
	private float startY;
	private int headerHeight;
	private int footerThreshold;
	private boolean headerLocked;
	private boolean footerLocked;
	private int footerPadding;
	/**
	 * These flags record whether startY has already been rebased for the current header or footer
	 * drag.
	 */
	private Boolean headerDragging;
	private Boolean footerDragging;

	private PullPushView view;

	public PullPushHandler(PullPushView view) {
		headerState = HEADER_IDLE;
		footerState = FOOTER_IDLE;
		touchAction = 4;
		startY = 0;
		headerHeight = 0;
		footerThreshold = 0;
		headerLocked = false;
		footerLocked = false;
		footerPadding = 0;
		headerDragging = false;
		footerDragging = false;
		this.view = view;
	}

	/**
	 * Entering idle also resets the header view; for other states the caller tells the view
	 * separately.
	 */
	public final void setHeaderState(int state) {
		headerState = state;
		if (headerState == HEADER_IDLE) {
			view.resetHeaderView();
		}
	}

	public final void setFooterState(int state) {
		footerState = state;
		if (footerState == FOOTER_IDLE) {
			view.resetFooterView();
		}
	}

	public final void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public final void setFooterThreshold(int footerThreshold) {
		this.footerThreshold = footerThreshold;
	}

	public final void onTouchDown(MotionEvent ev) {
		touchAction = ev.getAction();
		if (touchAction == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			headerDragging = false;
			footerPadding = 0;
			headerState = HEADER_IDLE;
			footerState = FOOTER_IDLE;
			view.resetHeaderView();
			view.resetFooterView();
		}
	}

	public final void handleTouch(MotionEvent ev) {
		final float y;
		int diff;

		touchAction = ev.getAction();
		switch (touchAction) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Scroll state 0 is treated as the top edge. A release past the threshold starts the
			// refresh, and any other release only collapses the header. A cancelled gesture goes
			// back to idle.
			boolean released = touchAction == MotionEvent.ACTION_UP;
			if (released && view.getPullState() == 0) {
				if (headerState == HEADER_RELEASE_TO_REFRESH) {
					setHeaderState(HEADER_REFRESH_IN_PROGRESS);
					view.setHeaderState(HEADER_REFRESH_IN_PROGRESS);
					view.refreshHeader();
					view.resetHeaderView();
				} else if (headerState == HEADER_PULL_TO_REFRESH) {
					view.resetHeaderView();
				}
				if (view.isAtTop()) {
					view.onTopEdgeReached();
				}
			} else if (released && view.isAtBottom()){
				if (footerState == FOOTER_RELEASE_TO_REFRESH) {
					setFooterState(FOOTER_REFRESH_IN_PROGRESS);
					view.setFooterState(FOOTER_REFRESH_IN_PROGRESS);
					view.refreshFooter();
					view.resetFooterView();
				} else if (footerState == FOOTER_PUSH_TO_REFRESH) {
					view.resetFooterView();
				}
				view.onBottomEdgeReached();
			} else {
				headerState = HEADER_IDLE;
				footerState = FOOTER_IDLE;
				view.resetHeaderView();
				view.resetFooterView();
			}

			// Clearing these makes the first move of the next gesture rebase startY.
			headerDragging = false;
			footerDragging = false;
			footerPadding= 0;
			startY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			y = ev.getY();
			// Moving the finger down gives a negative diff: startY 300 and y 360 give -60.
			diff = (int) (startY - y);

			final int viewHeight;
			switch (view.getPullState()) {
			case 0:
				// The first move in pull state 0 rebases startY, so the offset counts from where
				// the header drag began and starts at 0.
				if (!headerDragging) {
					diff = 0;
					headerDragging = true;
					startY = y;
				}
				view.setHeaderOffset(diff);
				viewHeight = view.getHeaderHeight();
				KonyApplication.getLogger().log(1, "KonyPullPushEventHandler",
						" Reach Begin  diff == " + diff + " PullView height = "
								+ viewHeight
								+ " PullView measuredHeight = " + headerHeight);
				// At most one transition happens per move: idle goes to pull first. Only a later
				// move whose header height exceeds headerHeight goes to release, and an equal
				// height keeps the current state.
				if (headerState == HEADER_IDLE) {
					setHeaderState(HEADER_PULL_TO_REFRESH);
					KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");
					view.setHeaderState(HEADER_PULL_TO_REFRESH);
				} else if (headerState == HEADER_PULL_TO_REFRESH
						&& viewHeight > headerHeight) { 
					setHeaderState(HEADER_RELEASE_TO_REFRESH);
					KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_RELEASE_TO_REFRESH");
					view.setHeaderState(HEADER_RELEASE_TO_REFRESH);
				} else if (headerState == HEADER_RELEASE_TO_REFRESH
						&& viewHeight < headerHeight) {
					setHeaderState(HEADER_PULL_TO_REFRESH);
					KonyApplication.getLogger().log(1, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");
					view.setHeaderState(HEADER_PULL_TO_REFRESH);
				}
				// at the top only the header is handled
				return;
			// Pull state 1 ends the header drag, so a return to state 0 rebases startY again.
			case 1:
				headerDragging = false;
				break;
			}
			if (view.isAtBottom()){
				if (!footerDragging) {
					diff = 0;
					footerDragging = true;
					startY = y;
				}
				
				KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", " Reach Bottom "
							+ " newFooterPadding ==== " +footerPadding + " diff=="+diff);
				// Moving the finger up gives positive padding. With footerThreshold 80, a rebased
				// startY of 500 and y 400, padding 100 moves the push state to release on that
				// event.
				footerPadding = diff;
				view.setFooterPadding(footerPadding);
				
				if (footerState == FOOTER_IDLE) {
					setFooterState(FOOTER_PUSH_TO_REFRESH);
					KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
					view.setFooterState(FOOTER_PUSH_TO_REFRESH);
				} else if (footerState == FOOTER_PUSH_TO_REFRESH
						&& footerPadding > footerThreshold) {
					setFooterState(FOOTER_RELEASE_TO_REFRESH);
					KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_RELEASE_TO_REFRESH");
					view.setFooterState(FOOTER_RELEASE_TO_REFRESH);
				} else if (footerState == FOOTER_RELEASE_TO_REFRESH
						&& footerPadding < footerThreshold) {
					setFooterState(FOOTER_PUSH_TO_REFRESH);
					KonyApplication.getLogger().log(4, "KonyPullPushEventHandler", "PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
					// The zeroed padding lasts only until the next move overwrites it with a fresh
					// diff.
					footerPadding = 0;
					view.setFooterState(FOOTER_PUSH_TO_REFRESH);
				}
			} else {
				footerDragging = false;
			}
			break;
		}
	}
}
