/*
 * Sends every touch to the owner's handleDragEvent. Returning false leaves the event unconsumed,
 * so the view's own handling still runs.
 */
package app.layout;

import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener implements View.OnTouchListener {
    private LuaRecyclerSegUI owner;

    DragTouchListener(LuaRecyclerSegUI o) {
        this.owner = o;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.owner.handleDragEvent(event);
        return false;
    }
}
