/*
 * Turns touch events into two state machines: a drag state that moves 0→1 on a positive delta, 1↔2
 * around a threshold, and 2→3 on release, and a scroll state that moves 4→5, 5↔6 around a limit,
 * and 6→7 on release. Each transition is reported to the PullOffsets host. onTouchDown must
 * receive the down event, which sets the reference position and resets both machines. onTouchEvent
 * then handles move and up. Orientation 2 uses vertical deltas and thresholds, orientation 1
 * horizontal ones. On each move, a host query decides whether the drag or the scroll machine runs.
 */
package app.layout;

import android.view.MotionEvent;

/**
 * Tracks drag and scroll gestures of a pullable container and reports state changes to its host.
 */
public final class PullController {
    /**
     * Only 1 and 2 are handled on move. Any other value makes a move update only the deltas and
     * the last position.
     */
    private int mOrientation;
    private PullOffsets gestureHost;
    // Drag state (0-3) and scroll state (4-7)
    private int swipeState, scrollState;
    // Values at which the drag and scroll states change
    public int verticalScrollThreshold, horizontalScrollThreshold, verticalScrollLimit, horizontalScrollLimit;
    // Movement since the previous touch event
    private int deltaX, deltaY;
    /**
     * lastX and lastY hold the previous event's position. They are reset to 0 on release, so a
     * move without a new onTouchDown measures from the origin.
     */
    private float y, x, lastX, lastY;
    /**
     * Boxed flags, initialised to false in the constructor and combined by isDragging.
     */
    private Boolean scrollActive, dragActive;
    private int action;
    /**
     * Thresholds and limits start at 0 and are meant to be assigned through the public fields.
     * With 0, any positive host value passes the 1→2 and 5→6 checks.
     */
    public PullController(PullOffsets gestureHost, int gridorentaion) {
        verticalScrollLimit = 0;
        horizontalScrollLimit = 0;
        verticalScrollThreshold = 0;
        horizontalScrollThreshold = 0;
        swipeState = 0;
        scrollState = 4;
        action = 4;
        dragActive = false;
        scrollActive = false;
        lastY = 0;
        lastX = 0;
        this.gestureHost = gestureHost;
        mOrientation = gridorentaion;
    }
    /**
     * Only a return to 0 notifies the host, through onLayoutStarted. Callers send offsetChildStart
     * themselves for the other states.
     */
    public final void setSwipeState(int state) {
        swipeState = state;
        if (swipeState == 0) {
            gestureHost.onLayoutStarted();
        }
    }

    public final int getSwipeState() {
        return swipeState;
    }
    
    /**
     * Only a return to 4 notifies the host, through onLayoutFinished.
     */
    public final void setScrollState(int state) {
        scrollState = state;
        if (scrollState == 4) {
            gestureHost.onLayoutFinished();
        }
    }
    /**
     * Initialize scroll and pull parameters
     *
     * @param event
     *            - the event listened
     */
    public final void onTouchDown(MotionEvent event) {
        // Only ACTION_DOWN resets. Both machines go idle and both idle callbacks fire even if
        // already idle.
        action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            lastX = event.getX();
            swipeState = 0;
            scrollState = 4;
            gestureHost.onLayoutStarted();
            gestureHost.onLayoutFinished();
        }
    }

    /**
     * Updates the drag and scroll states from a touch event.
     *
     * @param event
     */
    public final void onTouchEvent(MotionEvent event) {
        action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            /**
             * Touch-down points are stored in onTouchDown
             */
            break;
        // Drag states take priority. State 2 commits to 3, and state 1 only reports
        // onLayoutStarted and stays 1 until the next down. The scroll machine is checked only when
        // the drag state is 0 or 3, where 6 commits to 7 and 5 stays 5.
        case MotionEvent.ACTION_UP:
            if (swipeState == 2) {
                setSwipeState(3);
                gestureHost.offsetChildStart(3);
                gestureHost.onScrollStarted();
                gestureHost.onLayoutStarted();
            } else if (swipeState == 1) {
                gestureHost.onLayoutStarted();
            } else if (scrollState == 6) {
                setScrollState(7);
                gestureHost.offsetChildEnd(7);
                gestureHost.onScrollStopped();
                gestureHost.onLayoutFinished();
            } else if (scrollState == 5) {
                gestureHost.onLayoutFinished();
            } else {
                // Reached with drag 0 or 3 and scroll 4 or 7 (or any value set from outside), and
                // resets whichever is not idle, e.g. 3 and 7 left from an earlier release.
                if (swipeState != 0) {
                    swipeState = 0;
                    gestureHost.onLayoutStarted();
                }
                if (scrollState != 4) {
                    scrollState = 4;
                    gestureHost.onLayoutFinished();
                }
            }
            // Flags and reference position are cleared on every release, whichever branch ran.
            dragActive = false;
            scrollActive = false;
            lastY = 0;
            lastX = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            /**
             * All the logical behaviour is caught here
             */
            x = event.getX();
            y = event.getY();

            /**
             * deltaX - horizontal delta movement during touchmove deltaY -
             * vertical delta movement during touchmove
             */
            deltaX = (x > lastX) ? (int) (x - lastX) : -(int) (lastX - x);
            deltaY = (y > lastY) ? (int) (y - lastY) : -(int) (lastY - y);
            lastX = x;
            lastY = y;
            if (mOrientation == 2) {
                if (gestureHost.isHorizontal()) {
                    // The host gets the delta before its pull value is read, so the threshold
                    // comparison uses the updated value.
                    gestureHost.onChildAttached(deltaY);
                    int dragState = gestureHost.getPullState();
                    // A drag starts only on a positive delta. A value exactly equal to the
                    // threshold triggers neither 1→2 nor 2→1; e.g. with threshold 100, 100 keeps
                    // the current state.
                    if (swipeState == 0 && deltaY > 0) {
                        setSwipeState(1);
                        dragActive = true;
                        gestureHost.offsetChildStart(1);
                    } else if (swipeState == 1 && dragState > verticalScrollThreshold) {
                        setSwipeState(2);
                        gestureHost.offsetChildStart(2);
                    } else if (swipeState == 2 && dragState < verticalScrollThreshold) {
                        setSwipeState(1);
                        gestureHost.offsetChildStart(1);
                    }
                } else {
                    // Leaving the drag branch cancels the drag directly, without notifying the
                    // host.
                    swipeState = 0;
                    dragActive = false;
                    if (gestureHost.isScrolling()) {
                        // The scroll branch passes the negated delta.
                        gestureHost.onChildDetached(-deltaY);
                        int firstVisibleItem = gestureHost.getFirstVisiblePosition();
                        // The first move here enters 5 whatever the direction. After that, 5 and 6
                        // toggle around verticalScrollLimit using the first visible position, with
                        // equality changing nothing.
                        if (scrollState == 4) {
                            setScrollState(5);
                            scrollActive = true;
                            gestureHost.offsetChildEnd(5);
                        } else if (scrollState == 5
                                && firstVisibleItem > verticalScrollLimit) {
                            setScrollState(6);
                            gestureHost.offsetChildEnd(6);
                        } else if (scrollState == 6
                                && firstVisibleItem < verticalScrollLimit) {
                            setScrollState(5);
                            gestureHost.offsetChildEnd(5);
                        }
                    } else {
                        // The scroll state drops to 4 silently, without onLayoutFinished.
                        scrollState = 4;
                        scrollActive = false;
                    }

                }
            } else if (mOrientation == 1) {
                // Mirrors the orientation 2 logic on the horizontal axis, using deltaX, the last
                // visible position against horizontalScrollThreshold, and the entry count against
                // horizontalScrollLimit.
                if (gestureHost.isVertical()) {
                    gestureHost.onItemInserted(deltaX);
                    int lastSelectedItem_position = gestureHost.getLastVisiblePosition();
                    if (swipeState == 0 && deltaX > 0) {
                        dragActive = true;
                        setSwipeState(1);
                        gestureHost.offsetChildStart(1);
                    } else if (swipeState == 1
                            && lastSelectedItem_position > horizontalScrollThreshold) {
                        setSwipeState(2);
                        gestureHost.offsetChildStart(2);
                    } else if (swipeState == 2
                            && lastSelectedItem_position < horizontalScrollThreshold) {
                        setSwipeState(1);
                        gestureHost.offsetChildStart(1);
                    }
                } else {
                    swipeState = 0;
                    dragActive = false;
                    if (gestureHost.hasCompletedLayout()) {
                        gestureHost.onItemRemoved(-deltaX);
                        int itemCount = gestureHost.getEntryCount();
                        if (scrollState == 4) {
                            setScrollState(5);
                            scrollActive = true;
                            gestureHost.offsetChildEnd(5);
                        } else if (scrollState == 5
                                && itemCount > horizontalScrollLimit) {
                            setScrollState(6);
                            gestureHost.offsetChildEnd(6);
                        } else if (scrollState == 6
                                && itemCount < horizontalScrollLimit) {
                            setScrollState(5);
                            gestureHost.offsetChildEnd(5);
                        }
                    } else {
                        scrollState = 4;
                        scrollActive = false;
                    }
                }
            }
            break;
        }
    }
    
    /**
     * True while either machine has been entered by a move and not yet released. Direct state
     * changes through the setters do not affect it.
     */
    public final boolean isDragging() {
        return (scrollActive || dragActive);
    }

}
