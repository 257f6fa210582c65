/*
 * Callback through which intercepted touch events are handed on for drag handling.
 */
package app.layout;

import android.view.MotionEvent;

public interface TouchInterceptor {

    /**
     * The touch interceptor.
     *
     * @param event Forwarded touch event
     */
    public abstract void onDragEvent(MotionEvent event);
}
