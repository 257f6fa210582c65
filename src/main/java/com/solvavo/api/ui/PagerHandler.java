/*
 * Drives PagerLayout scrolling by sending itself a fresh message after each step until a target is
 * reached. Messages with what -1 and 1 step toward item index arg1. Messages 1037 and 1038 follow
 * the scroller toward pixel arg2 from the last x in arg1. Message 1039 follows a fling started by
 * PagerGestureListener. All paths end by setting scrollState or stopping the pager and notifying
 * the listener.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;

final class PagerHandler extends Handler {
    private PagerLayout pager;

    PagerHandler(PagerLayout pager) {
        this.pager = pager;
    }

    @Override
    public final void handleMessage(Message msg) {
        Message m;
        switch (msg.what) {
            case -1:
            case 1:
                // arg1 holds the target item index.
                int count = msg.arg1;
                int steps = count - this.pager.selectedIndex;
                int totSteps = Math.abs(steps);
                // Steps shrink as the target gets near: the distance is capped at 4 and divided by
                // 4. Example: target 5, selected 3 give 2/4 = 0.5, so a stepSize of 40 scrolls 20
                // px.
                float mult = (float) (totSteps > 4 ? 4 : totSteps) / 4;
                // The sign comes from what alone: 1 scrolls by +stepSize, -1 by -stepSize.
                if (msg.what == 1) {
                    steps = this.pager.stepSize;
                } else {
                    steps = -1 * this.pager.stepSize;
                }
                this.pager.scrollBy((int) (((float) steps) * mult));
                // Stepping goes on until selectedIndex equals the target. A fresh Message is
                // needed because the one being handled is recycled after dispatch.
                if (this.pager.selectedIndex != count) {
                    m = Message.obtain();
                    m.arg1 = count;
                    m.arg2 = msg.arg2;
                    m.what = msg.what;
                    sendMessage(m);
                    return;
                }
                this.pager.scrollState = 769;
                if (this.pager.listener == null) {
                    return;
                }
                // An arg2 of 1040 reports the target as tapped; any other value reports it as
                // selected.
                if (msg.arg2 == 1040) {
                    this.pager.listener.onItemTapped(count);
                    return;
                } else {
                    this.pager.listener.onItemSelected(count);
                    return;
                }
            case 1037:
            case 1038:
                // computeScrollOffset moves the scroller forward and reports whether it is still
                // running.
                boolean running = this.pager.scroller.computeScrollOffset();
                int startX = msg.arg1;
                int currX = this.pager.scroller.getCurrX();
                this.pager.scrollBy(currX - startX);
                KonyApplication.getLogger().log(0, PagerLayout.TAG, "Justify: X = " + currX);
                int targetX = msg.arg2;
                if (running) {
                    int sel = msg.what;
                    // 1038 goes on while x is still above the target and 1037 while it is below.
                    // Once x reaches or passes the target, the scroll is ended early.
                    if ((sel == 1038 && currX > targetX) || (sel == 1037 && currX < targetX)) {
                        m = Message.obtain();
                        m.arg1 = currX;
                        m.arg2 = targetX;
                        m.what = sel;
                        sendMessage(m);
                        return;
                    }
                    this.pager.setState(0);
                    if (this.pager.listener != null) {
                        this.pager.listener.onItemSelected(this.pager.selectedIndex);
                    }
                    this.pager.scroller.forceFinished(true);
                    this.pager.scrollState = 769;
                    this.pager.postScrollCheck();
                    return;
                } else if (this.pager.scrollState == 770) {
                    this.pager.setState(0);
                    if (this.pager.listener != null) {
                        this.pager.listener.onItemSelected(this.pager.selectedIndex);
                    }
                }
                this.pager.scrollState = 769;
                this.pager.postScrollCheck();
                return;
            case 1039:
                // A finished scroller stops the pager only if scrollState is still 770; otherwise
                // the message is dropped.
                if (!this.pager.scroller.computeScrollOffset()) {
                    if (this.pager.scrollState == 770) {
                        this.pager.stopScrolling();
                        return;
                    }
                    return;
                } else if (this.pager.selectedIndex == -1 || this.pager.selectedIndex == this.pager.rowCount) {
                    this.pager.stopScrolling();
                    return;
                } else {
                    int prev = msg.arg1;
                    // arg1 holds the scroller x from the previous message, so delta2 is the
                    // movement since then. For the first message, sent with arg1 0, it is measured
                    // from the fling's start at 0.
                    int delta2 = this.pager.scroller.getCurrX() - prev;
                    prev = this.pager.scroller.getCurrX();
                    KonyApplication.getLogger().log(0, PagerLayout.TAG, "Fling: " + prev);
                    if (delta2 != 0) {
                        this.pager.scrollBy(delta2);
                    }
                    m = Message.obtain();
                    m.arg1 = prev;
                    m.what = 1039;
                    sendMessage(m);
                    return;
                }
            default:
                return;
        }
    }
}
