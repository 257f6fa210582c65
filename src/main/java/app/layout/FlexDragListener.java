/*
 * Passes every drag event from the TouchInterceptor callback straight to the container's
 * handleDragEvent.
 */
package app.layout;

import android.view.MotionEvent;

final class FlexDragListener implements TouchInterceptor{

	private ScrollableWidget container;
	
	FlexDragListener(final ScrollableWidget widget) {
		this.container = widget;
	}

	@Override
	public final void onDragEvent(final MotionEvent event) {
		this.container.handleDragEvent(event);
	}
}
