/*
 * Forwards each drag MotionEvent from the TouchInterceptor callback straight to the owner's
 * handleDragEvent.
 */
package app.layout;

import android.view.MotionEvent;

final class DragListener implements TouchInterceptor {
    private LuaRecyclerSegUI owner;

    DragListener(LuaRecyclerSegUI o) {
        this.owner = o;
    }

    @Override
    public final void onDragEvent(MotionEvent event) {
        this.owner.handleDragEvent(event);
    }
}
