/*
 * Robolectric tests for AnimatedLayout, which places each child from flex values such as left,
 * right, centerX and width and their vertical twins. They also cover ScrollableWidget, the
 * script-facing container whose non-scrolling view is an AnimatedLayout. The first two tests build
 * raw layouts and give each child its LayoutParams through child, which parses "dp", "px" and "%"
 * strings with AnimatedLayout.Dimens.parse. They then force an exact size with layOut and compare
 * each child's bounds. The other tests go through the widget API: scrolling to a child, the
 * position callback that a scroll sends through the program's looper handler, and removing and
 * inserting children by index.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The flex layout and the flex containers, measured at a set size (density 1: 1dp is 1px). */
@RunWith(RobolectricTestRunner.class)
public class FlexLayoutTest {

    /**
     * EXACTLY specs force the layout to the given size whatever its children ask for, so each
     * child's bounds can be checked against fixed numbers.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static Rect boundsOf(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Takes key/value pairs, so an odd count fails with ArrayIndexOutOfBoundsException at flex[i +
     * 1], and an unknown key throws IllegalArgumentException.
     */
    private static View child(AnimatedLayout layout, String... flex) {
        // Starts from LayoutParams(0, 0) and overwrites only the keys given; the rest keep what
        // the constructor sets.
        AnimatedLayout.LayoutParams params = new AnimatedLayout.LayoutParams(0, 0);
        for (int i = 0; i < flex.length; i += 2) {
            long value = AnimatedLayout.Dimens.parse(flex[i + 1]);
            switch (flex[i]) {
            case "left": params.left = value; break;
            case "top": params.top = value; break;
            case "right": params.right = value; break;
            case "bottom": params.bottom = value; break;
            case "centerX": params.centerX = value; break;
            case "centerY": params.centerY = value; break;
            case "width": params.width = value; break;
            case "height": params.height = value; break;
            default: throw new IllegalArgumentException(flex[i]);
            }
        }
        View view = new View(RuntimeEnvironment.getApplication());
        layout.addView(view, params);
        return view;
    }

    @Test
    public void freeFormChildrenLandAtTheirFlexBounds() {
        AnimatedLayout layout = new AnimatedLayout(RuntimeEnvironment.getApplication());
        View topLeft = child(layout, "left", "10dp", "top", "20", "width", "100px", "height", "50dp");
        View bottomRight = child(layout, "right", "30px", "bottom", "40px", "width", "60px", "height", "60px");
        View centred = child(layout, "centerX", "50%", "centerY", "25%", "width", "50%", "height", "10%");
        View stretched = child(layout, "left", "5%", "right", "5%", "top", "0", "bottom", "90%");
        layOut(layout, 400, 800);

        // Left 10dp and top 20 give the origin 10, 20. A width of 100px and a height of 50dp end
        // the child at 110, 70.
        assertEquals(new Rect(10, 20, 110, 70), boundsOf(topLeft));
        // Measured from the 400 x 800 edges, right 30 puts the right edge at 370 and bottom 40
        // puts the bottom at 760. Going back 60 px from each gives 310 and 700.
        assertEquals(new Rect(310, 700, 370, 760), boundsOf(bottomRight));
        // Width 50% of 400 is 200, centred on x 200 (50%), so 100 to 300. Height 10% of 800 is 80,
        // centred on y 200 (25%), so 160 to 240.
        assertEquals(new Rect(100, 160, 300, 240), boundsOf(centred));
        // Without a width or height both edges pull. 5% of 400 is 20 in from each side, and bottom
        // 90% of 800 leaves a height of 80.
        assertEquals(new Rect(20, 0, 380, 80), boundsOf(stretched));
    }

    @Test
    public void verticalFlowStacksChildrenBelowEachOther() {
        AnimatedLayout layout = new AnimatedLayout(RuntimeEnvironment.getApplication());
        layout.setLayoutType(AnimatedLayout.FLOW_VERTICAL);
        View first = child(layout, "top", "10px", "width", "100%", "height", "30px");
        View second = child(layout, "top", "5px", "left", "20px", "width", "50px", "height", "40px");
        layOut(layout, 200, 300);

        // In vertical flow, top is a gap below the previous child. The first child runs from 10 to
        // 40; the second starts 5 below at 45 and is 40 tall. Left still applies.
        assertEquals(new Rect(0, 10, 200, 40), boundsOf(first));
        assertEquals(new Rect(20, 45, 70, 85), boundsOf(second));
    }

    private static LuaTable props(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    private static ScrollableWidget box(String id, String top) {
        return new ScrollableWidget(props("id", id, "top", top, "left", "0dp", "width", "100%", "height", "300dp"), null, null);
    }

    @Test
    public void scrollContainerScrollsToAChild() {
        ScrollableWidget scroller = new ScrollableWidget(props("id", "scroller"), null, null, true);
        // The children sit at 0, 400 and 800 and are each 300 tall, so the content ends at 1100.
        // With a 300 viewport, the largest scroll is 800.
        ScrollableWidget third = box("c", "800dp");
        scroller.addWidgets(new Object[] { scroller, box("a", "0dp"), box("b", "400dp"), third });
        View view = scroller.getWidget();
        // asked for before the first draw, the move waits for it
        scroller.scrollToWidget(third, Boolean.FALSE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll requested before the first draw takes effect once the view is laid out in the
        // Activity and the looper has run.
        assertEquals(800, view.getScrollY());

        // get(1) is box b, the second child, and its top of 400 becomes the scroll offset.
        scroller.scrollToWidget(scroller.getChildWidgets().get(1), Boolean.FALSE);
        assertEquals(400, view.getScrollY());
        scroller.scrollToBeginning(0);
        assertEquals(0, view.getScrollY());
        scroller.scrollToEnd(0);
        // The end is the content's 1100 less the 300 viewport.
        assertEquals(1100 - 300, view.getScrollY());
    }

    @Test
    public void scrollTellsAChildWithAPositionHandlerWhereItIs() {
        final java.util.List<Message> sent = new java.util.ArrayList<>();
        // Keeps the program's handler so that the finally block can restore it for later tests.
        Handler programHandler = KonyMain.getHandler();
        KonyMain.getThreadAgent().setLooperHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original after
                // handleMessage returns.
                sent.add(Message.obtain(msg));
            }
        });
        try {
            ScrollableWidget scroller = new ScrollableWidget(props("id", "scroller"), null, null, true);
            ScrollableWidget second = box("b", "400dp");
            Function onPosition = new Function();
            second.setTable("onscrollwidgetposition", onPosition);
            second.setTable("onScrollWidgetPosition", onPosition);
            scroller.addWidgets(new Object[] { scroller, box("a", "0dp"), second });
            View view = scroller.getWidget();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
            shadowOf(Looper.getMainLooper()).idle();
            scroller.scrollToWidget(second, Boolean.FALSE);
            shadowOf(Looper.getMainLooper()).idle();

            // The scroll sends exactly one message, with the handler function as obj and the child
            // widget under key0 in its data.
            assertEquals(1, sent.size());
            assertSame(onPosition, sent.get(0).obj);
            assertSame(second, sent.get(0).getData().get("key0"));
        } finally {
            KonyMain.getThreadAgent().setLooperHandler(programHandler);
        }
    }

    @Test
    public void childRemovedAndAnotherAddedAtAnIndex() {
        ScrollableWidget flex = new ScrollableWidget(props("id", "flex"), null, null);
        ScrollableWidget a = box("a", "0dp");
        ScrollableWidget b = box("b", "0dp");
        ScrollableWidget c = box("c", "0dp");
        flex.addWidgets(new Object[] { flex, a, b });
        AnimatedLayout view = (AnimatedLayout) flex.getWidget();

        // Removing index 0 returns the removed widget as the array's first element and clears that
        // widget's parent.
        Object[] removed = flex.removeWidgetAt(0);
        assertSame(a, removed[0]);
        assertEquals(null, a.getParent());
        // Indices are zero-based: c goes in after b, then a goes back to the front, giving a, b,
        // c.
        flex.addWidgetAt(c, 1);
        flex.addWidgetAt(a, 0);

        // The script-side table keys the children from 1.0, and the view's child order matches it.
        LuaTable widgets = (LuaTable) flex.getWidgets()[0];
        assertEquals(3, widgets.list.size());
        assertSame(a, widgets.getTable(1.0));
        assertSame(b, widgets.getTable(2.0));
        assertSame(c, widgets.getTable(3.0));
        assertEquals(3, view.getChildCount());
        assertSame(a.getWidget(), view.getChildAt(0));
        assertSame(c.getWidget(), view.getChildAt(2));
        assertSame(flex, ((LuaWidget) c).getParent());
        // With three children, index 3 is out of range and the call returns null.
        assertEquals(null, flex.removeWidgetAt(3));
    }
}
