/*
 * Forwards each drag event from the touch interceptor to the bridge's handleDragEvent.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import app.layout.TouchInterceptor;

final class DragEventListener implements TouchInterceptor {
    private LuaFormBridge form;

    DragEventListener(LuaFormBridge r) {
        this.form = r;
    }

    @Override
    public final void onDragEvent(MotionEvent event) {
        this.form.handleDragEvent(event);
    }
}
