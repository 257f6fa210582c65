/*
 * Adapts the TouchInterceptor callback so each intercepted drag event is passed unchanged to the
 * widget's handleDragEvent.
 */
package app.layout;

import android.view.MotionEvent;

final class DragEventForwarder implements TouchInterceptor {
    private ScrollableWidget scrollableWidget;

    DragEventForwarder(ScrollableWidget scrollableWidget) {
        this.scrollableWidget = scrollableWidget;
    }

    @Override
    public final void onDragEvent(MotionEvent motionEvent) {
        this.scrollableWidget.handleDragEvent(motionEvent);
    }
}
