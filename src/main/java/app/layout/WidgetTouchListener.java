/*
 * Routes each touch event on the widget's view to drag handling, to touch-start and touch-end
 * reporting, and to every entry in the nested tables gestureHandlers and touchHandlers, then decides whether the view's
 * own touch processing still runs.
 */
package app.layout;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

final class WidgetTouchListener implements View.OnTouchListener {
    private ScrollableWidget scrollableWidget;

    WidgetTouchListener(ScrollableWidget scrollableWidget) {
        this.scrollableWidget = scrollableWidget;
    }

    /* Forwards touch events to drag handling, the widget's touch
       callbacks and the registered gesture detectors. */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // ACTION_DOWN is never passed to handleDragEvent here; every other action is, before any
        // gesture entry sees it.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            this.scrollableWidget.handleDragEvent(event);
        }
        if (this.scrollableWidget.touchStartHandler != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            this.scrollableWidget.reportUIEvent("Touch", "onTouchStart");
        } else if (this.scrollableWidget.touchEndHandler != null && event.getAction() == MotionEvent.ACTION_UP) {
            this.scrollableWidget.reportUIEvent("Touch", "onTouchEnd");
        }
        // Every entry is offered the event with no early exit, so one consuming entry does not
        // hide it from the rest; handled ends true if any entry returned true.
        int fingers = this.scrollableWidget.gestureHandlers.size();
        int touches = this.scrollableWidget.touchHandlers.size();
        for (int i = 0; i < fingers; i++) {
            SparseArray gestureList = (SparseArray) this.scrollableWidget.gestureHandlers.valueAt(i);
            for (int j = 0; j < gestureList.size(); j++) {
                if (((com.solvavo.api.ui.GestureHandle) gestureList.valueAt(j)).detector.onTouchEvent(event)) {
                    handled = true;
                }
            }
        }
        for (int i = 0; i < touches; i++) {
            SparseArray gestureList = (SparseArray) this.scrollableWidget.touchHandlers.valueAt(i);
            for (int j = 0; j < gestureList.size(); j++) {
                if (((com.solvavo.api.ui.ScaleGestureHandle) gestureList.valueAt(j)).detector.onTouchEvent(event)) {
                    handled = true;
                }
            }
        }
        // A gesture that consumed the release on a clickable view is turned into a cancel
        if (v.isClickable() && handled && (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == 6)) {
            // Returning false lets the view's own onTouchEvent receive the now-cancelled event,
            // which clears the pressed state without performing a click.
            event.setAction(MotionEvent.ACTION_CANCEL);
            return false;
        }
        // Consuming DOWN on a non-clickable view keeps the rest of the gesture coming to this
        // listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !v.isClickable()) {
            return true;
        }
        return handled;
    }
}
