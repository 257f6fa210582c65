/*
 * Drives PullController with a down, two moves and an up on a fake host, and counts how often the
 * host's onScrollStarted is called as the refresh signal.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pull to refresh on a vertical collection: a pull past the header's height fires on release. */
@RunWith(RobolectricTestRunner.class)
public class PullControllerTest {
    /** A list at its top; the pulled distance is what onChildAttached added up. */
    static final class Host implements PullOffsets {
        /**
         * Added up by onChildAttached and returned by getPullState, so the host's pull state is
         * whatever the controller has reported.
         */
        int pulled;
        /**
         * Counted by onScrollStarted, the call the test treats as a refresh.
         */
        int refreshes;

        public boolean isHorizontal() { return true; }
        public boolean isVertical() { return false; }
        public void offsetChildEnd(int state) { }
        public void offsetChildStart(int state) { }
        public boolean isScrolling() { return false; }
        public boolean hasCompletedLayout() { return false; }
        public int getPullState() { return pulled; }
        public int getFirstVisiblePosition() { return 0; }
        public int getLastVisiblePosition() { return 0; }
        public int getEntryCount() { return 0; }
        public void onItemInserted(int delta) { }
        public void onItemRemoved(int delta) { }
        public void onChildAttached(int delta) { pulled += delta; }
        public void onChildDetached(int delta) { }
        public void onLayoutStarted() { }
        public void onLayoutFinished() { }
        public void onScrollStarted() { refreshes++; }
        public void onScrollStopped() { }
    }

    /**
     * Pulls from y 0 through 10 to the given distance and releases there; with the threshold set
     * to 50, a pull of 80 refreshes once and one of 40 not at all, as the tests expect.
     */
    private static int pull(int distance) {
        Host host = new Host();
        PullController controller = new PullController(host, 2);
        controller.verticalScrollThreshold = 50;
        controller.onTouchDown(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        controller.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 10, 0));
        controller.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 0, distance, 0));
        controller.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 0, distance, 0));
        return host.refreshes;
    }

    @Test
    public void pullPastTheHeaderRefreshesOnRelease() {
        assertEquals(1, pull(80));
    }

    @Test
    public void shortPullDoesNotRefresh() {
        assertEquals(0, pull(40));
    }
}
