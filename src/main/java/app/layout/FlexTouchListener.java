/*
 * Routes every touch on a container to its drag handling and to the gesture and touch objects
 * stored in nested SparseArrays. Every action except ACTION_DOWN goes to handleDragEvent. A DOWN
 * (0) or UP (1) is reported as touch start or end when the matching handler is set.
 */
package app.layout;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

final class FlexTouchListener implements View.OnTouchListener {
	private ScrollableWidget container;
	
	FlexTouchListener(final ScrollableWidget widget) {
		this.container = widget;
	}
	
	@Override
	public final boolean onTouch(final View view, final MotionEvent motionEvent) {
		if (motionEvent.getAction() != 0) {
				this.container.handleDragEvent(motionEvent);
		}

		if (this.container.touchStartHandler != null
				&& motionEvent.getAction() == 0) {
			this.container.reportUIEvent("Touch", "onTouchStart");
		} else if (this.container.touchEndHandler != null
				&& motionEvent.getAction() == 1) {
			this.container.reportUIEvent("Touch", "onTouchEnd");
		}
			
		final int numGestureTypes = this.container.gestureHandlers.size();
		final int numTouhcTypes = this.container.touchHandlers.size();
		
		// Forward the event to every registered gesture detector
		for (int i = 0; i < numGestureTypes; i++) {
			final SparseArray gh = (SparseArray) this.container.gestureHandlers
					.valueAt(i);
			// Each inner SparseArray entry receives the same event object, in index order, before
			// the touch handlers below.
			for (int j = 0; j < gh.size(); j++) {
				((com.solvavo.api.ui.GestureHandle) gh.valueAt(j)).detector.onTouchEvent(motionEvent);
			}
		}
		
		
		for (int i = 0; i < numTouhcTypes; i++) {
			final SparseArray th = (SparseArray) this.container.touchHandlers.valueAt(i);
			for (int j = 0; j < th.size(); j++) {
				((com.solvavo.api.ui.ScaleGestureHandle) th.valueAt(j)).detector.onTouchEvent(motionEvent);
			}
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
