/*
 * Turns the wheel's GestureDetector callbacks into wheel actions. onDown finds the visible row
 * under the finger; onSingleTapConfirmed centers that item and notifies the listener;
 * onSingleTapUp keeps onTouchEvent from reporting the same release; onFling starts a scroller
 * fling and hands it to the wheel's handler.
 */
package com.solvavo.api.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class WheelGestureListener extends
	GestureDetector.SimpleOnGestureListener {

    private PickerChildView wheel;

    WheelGestureListener(PickerChildView wheel) {
	this.wheel = wheel;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
	    float velocityX, float velocityY) {
    	
	if (!wheel.scrolling || wheel.overscrollTop
		|| wheel.overscrollBottom) {
	    return false;
	}
	wheel.flinging = true;
	// Uses three quarters of the fling velocity with unbounded limits; message 1729 passes the
	// animation to the handler.
	wheel.scroller.fling(0, 0, 0, (int) (velocityY * 0.75), 0, 0,
		Integer.MIN_VALUE, Integer.MAX_VALUE);
	wheel.handler.sendEmptyMessage(1729);
	return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
	// setCurrentItem ignores indexes past the item list, so a tap on a bottom padding row leaves
	// the wheel unchanged.
	if (pressedIndex >= 0) {
	    wheel.setCurrentItem(pressedIndex);
	} else {
		if(wheel.selectedColor != -1) {
			TextView newView = (TextView) wheel.getChildAt(PickerChildView.VERTICAL_ITEM_COUNT / 2);
			newView.setTextColor(wheel.selectedColor);
		}
	}
	if (wheel.selectListener != null && wheel.selectedIndex <= wheel.itemCount - 1 - PickerChildView.NUM_DATA_INDEX
		&& pressedIndex != -1) {
	    wheel.selectListener.onItemSelected(wheel,
		    wheel.adapter.getItemAt(wheel.selectedIndex));
	}
	return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
	int x = (int) e.getX();
	int y = (int) e.getY();
	Rect rect = hitRect;
	if (rect == null) {
	    hitRect = new Rect();
	    rect = hitRect;
	}
	pressedIndex = -1;
	for (int i = wheel.getChildCount() - 1; i >= 0; --i) {
	    View child = wheel.getChildAt(i);
	    if (child.getVisibility() != View.VISIBLE) {
		continue;
	    }
	    child.getHitRect(rect);
	    if (rect.contains(x, y)) {
	    	if (wheel.loopMode == PickerChildView.LOOP_OFF) {
	    		// Converts a child index to an item index; when not looping, with firstIndex 3,
	    		// child 4 is row 7 and so item 5.
	    		pressedIndex = i + wheel.firstIndex - (PickerChildView.NUM_DATA_INDEX / 2);
	    	} else {
	    		pressedIndex = i + wheel.firstIndex;
	    	}
		break;
	    }
	}
	return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
	wheel.tapEnabled = false;
	return true;
    }

    private Rect hitRect;
    private int pressedIndex;
}
