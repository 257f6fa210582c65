/*
 * Turns PagerLayout gestures into scroll work. A fling starts the scroller and sends the first
 * 1039 message to PagerHandler, which drives the scroll. A tap on a neighbouring child animates
 * the pager to that item. A tap elsewhere reports the selected index as tapped.
 */
package com.solvavo.api.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyApplication;

final class PagerGestureListener extends GestureDetector.SimpleOnGestureListener {
    private PagerLayout pager;

    PagerGestureListener(PagerLayout l) {
        this.pager = l;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Gestures are ignored while scrollState is 770, the value set when a fling starts.
        if (this.pager.scrollState == 770) {
            return true;
        }
        KonyApplication.getLogger().log(0, PagerLayout.TAG, "Flinging started...");
        // The state is set before the message is sent, so further flings and taps are ignored
        // until the handler changes it.
        this.pager.scrollState = 770;
        Message fling = Message.obtain();
        fling.arg1 = 0;
        fling.what = 1039;
        // Only horizontal velocity is used, starting at x 0 with no x bounds and y fixed at 0. The
        // first message's arg1 of 0 matches this start.
        this.pager.scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        this.pager.handler.sendMessage(fling);
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        int next;
        if (this.pager.scrollState == 770) {
            return true;
        }
        KonyApplication.getLogger().log(0, PagerLayout.TAG, "onSingleTapConfirmed");
        int x = (int) e.getX();
        int index = this.pager.currentIndex;
        View view = this.pager.getChildAt(index);
        int selIndex = this.pager.selectedIndex;
        // 0 when no neighbouring child was tapped, else the scroll direction
        int direction = 0;
        // A tap right of the current child is searched for among the children after it.
        if (x > view.getRight()) {
            next = findTappedChild(x, 1);
            if (next != -1) {
                // Example: currentIndex 2, tapped child 4, selectedIndex 5, rowCount 6 give 5 + 2
                // = 7. With looping this wraps to 7 % 6 = 1.
                selIndex += next - index;
                if (this.pager.isLoopEnabled() && selIndex >= this.pager.rowCount) {
                    selIndex %= this.pager.rowCount;
                }
                // Direction -1 is used for a tap on the right, 1 for a tap on the left.
                direction = -1;
            }
        } else if (x < view.getLeft() && (next = findTappedChild(x, -1)) != -1) {
            // delta is how many children left of the current child the tap fell.
            int delta = index - next;
            selIndex -= delta;
            // Looping with a negative index, or any index at or past rowCount, is wrapped.
            // Example: delta 2, selectedIndex 1, rowCount 6 give -1, then 6 * ceil(2/6) + -1 = 5,
            // and 5 % 6 = 5.
            if ((this.pager.isLoopEnabled() && selIndex < 0) || selIndex >= this.pager.rowCount) {
                selIndex = (this.pager.rowCount * ((int) Math.ceil((double) delta / (double) this.pager.rowCount))) + selIndex;
                selIndex %= this.pager.rowCount;
            }
            direction = 1;
        }
        // A tap on the current child, or on a gap with no neighbour hit, reports the unchanged
        // selectedIndex to the listener.
        if (direction != 0) {
            this.pager.animateTo(selIndex, true, direction);
        } else if (this.pager.listener != null) {
            this.pager.listener.onItemTapped(selIndex);
        }
        return true;
    }

    /**
     * Returns the first child from the current one's neighbour outward whose transformed
     * horizontal span contains x, or -1. The search goes right up to the last child, or left down
     * to index 0.
     */
    private int findTappedChild(int x, int increment) {
        Matrix matrix = new Matrix();
        RectF r = new RectF();
        RectF dst = new RectF();
        int count = 0;
        int start = 0;
        if (increment == 1) {
            start = this.pager.currentIndex + 1;
            count = this.pager.getChildCount() - 1;
        } else if (increment == -1) {
            start = this.pager.currentIndex - 1;
        }
        int i = start;
        while (true) {
            // Ends the search once i passes count: the last child index going right, 0 going left.
            if ((increment != 1 || i > count) && (increment != -1 || i < count)) {
                return -1;
            }
            View currentView = this.pager.getChildAt(i);
            r.left = 0.0f;
            r.top = 0.0f;
            r.right = currentView.getWidth();
            r.bottom = currentView.getHeight();
            this.pager.transformChildMatrix(currentView, matrix);
            matrix.mapRect(dst, r);
            // Each edge is shifted by how far the child matrix moves that side of the child's
            // rect, so the hit test follows the drawn position.
            if (x > currentView.getLeft() + dst.left && x < (currentView.getRight() + dst.right) - r.right) {
                return i;
            }
            // Reset so the next child starts from an identity matrix and empty rects.
            dst.setEmpty();
            r.setEmpty();
            matrix.reset();
            if (increment == 1) {
                i++;
            } else if (increment == -1) {
                i--;
            }
        }
    }
}
