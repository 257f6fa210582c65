/*
 * A picker wheel column that first passes every touch event to its owning PickerView's
 * touchListener, when one is set. It then runs the normal PickerChildView dispatch and returns
 * that result.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;

final class WheelItemView extends PickerChildView {
    private PickerView owner;

    WheelItemView(final PickerView owner, final Context context, final int loopMode, final int viewType) {
        super(context, loopMode, viewType);
        this.owner = owner;
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        if (this.owner.touchListener != null) {
            this.owner.touchListener.onDragEvent(motionEvent);
        }
        return super.dispatchTouchEvent(motionEvent);
    }
}
