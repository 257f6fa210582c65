/*
 * Runs the scrollable box, the pager row, the canvas widget and the tab pane inside a KonyMain
 * activity that Robolectric creates and resumes before each test and destroys after it. Views are
 * laid out in one of two ways: by setting them as the activity's content and idling the main
 * looper, or by layOut, which measures them with exact specs and places them at the origin.
 * Scrolls and selection changes are posted to the main looper, so the tests idle it before they
 * assert.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.layout.CanvasWidget;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

/** The scrollable box, the pager row, the canvas and the tab pane, in the real Activity. */
@RunWith(RobolectricTestRunner.class)
public class ScrollPagerTest {
    /**
     * The controller is kept so that stop can drive the same activity through the rest of its
     * lifecycle.
     */
    private ActivityController<KonyMain> controller;
    private KonyMain activity;

    @Before
    public void start() {
        // setup takes the activity through create, start and resume, so views can be attached at
        // once.
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Pausing, stopping and destroying in this order mirrors a real teardown before the next
        // test builds a new activity.
        controller.pause().stop().destroy();
    }

    /**
     * EXACTLY specs give the view exactly width by height whatever its children ask for, so
     * positions in the tests can be worked out.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Values go into the list part in order, so the script side sees them at indices 1, 2, 3 and
     * so on. For example, list("0px", "0px") is one point.
     */
    private static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.list.add(value);
        }
        return table;
    }

    @Test
    public void aScrollableBoxScrollsToAChildAndAskedEarlierScrollsOnceBuilt() {
        ScrollableBox box = new ScrollableBox(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        View[] rows = new View[10];
        // Ten rows of 100 px each make content 1000 px tall, and row i starts at 100 * i.
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new View(activity);
            rows[i].setLayoutParams(new LinearLayout.LayoutParams(100, 100));
            box.addChild(rows[i]);
        }
        // asked before the scroll view exists: replayed after the first layout
        box.requestScrollToView(rows[1]);
        View outer = box.getOuterView();
        activity.setContentView(outer);
        // Advancing the clock by 100 ms lets the first layout happen and the stored request run,
        // which brings row 1, at y = 100, to the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(100, box.getContentScrollY());

        // once laid out, scrolls are smooth: posted to the main looper
        box.requestScrollToView(rows[2]);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 starts at y = 200, so the posted smooth scroll ends there.
        assertEquals(200, box.getContentScrollY());
        // the last row cannot come higher than the bottom of the content allows
        box.requestScrollToView(rows[9]);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 9 starts at y = 900, but the scroll is capped at the content height of 1000 minus
        // the visible height.
        assertEquals(1000 - outer.getHeight(), box.getContentScrollY());
    }

    @Test
    public void aTapOnTheNextItemStepsThePagerThereAndReportsIt() {
        PagerLayout pager = new PagerLayout(activity);
        // Three items with a minimum width of 100 fill the 300 px row that layOut gives the pager
        // below.
        for (int i = 0; i < 3; i++) {
            View item = new View(activity);
            item.setMinimumWidth(100);
            item.setMinimumHeight(50);
            pager.addItem(item);
        }
        // The one-element array lets the listener write the reported index. A value of -1 means
        // onItemSelected was never called.
        final int[] selected = {-1};
        pager.setListener(new PagerLayout.Listener() {
            @Override
            public void onItemSelected(int index) {
                selected[0] = index;
            }

            @Override
            public void onItemTapped(int index) {
            }
        });
        layOut(pager, 300, 50);

        // obtain takes down time, event time, action, x, y and meta state. The tap at x = 250 of
        // 300 is expected to select index 1 and report it.
        new PagerGestureListener(pager).onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 25, 0));
        // The selection is posted, so the listener and getSelectedIndex show it only after the
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, selected[0]);
        assertEquals(1, pager.getSelectedIndex());
    }

    @Test
    public void aCanvasDrawsItsLineWithTheShapesColourAndThickness() {
        LuaTable line = new LuaTable();
        line.setTable("shapeid", "l1");
        line.setTable("shapeType", Double.valueOf(0));
        line.setTable("points", list(list("0px", "0px"), list("100%", "50%")));
        line.setTable("strokeColor", "#ff0000");
        line.setTable("thickness", "4px");
        LuaTable widget = new LuaTable();
        widget.setTable("id", "canvas");
        widget.setTable("shapesData", list(line));
        CanvasWidget canvasWidget = new CanvasWidget(widget, new LuaTable(), new LuaTable());

        View view = canvasWidget.getWidget();
        // The view needs a measured size before draw, since the shape's points are given in px and
        // percentages.
        layOut(view, 200, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);

        ShadowCanvas drawn = shadowOf(canvas);
        // Exactly one path is drawn. Its paint carries the opaque red stroke colour and the
        // thickness of 4 px, which is not scaled.
        assertEquals(1, drawn.getPathPaintHistoryCount());
        Paint paint = drawn.getDrawnPathPaint(0);
        assertEquals(0xFFFF0000, paint.getColor());
        assertEquals(4f, paint.getStrokeWidth(), 0f);
    }

    @Test
    public void switchingTabsKeepsTheActiveTab() {
        LuaTable tabs = new LuaTable();
        tabs.setTable("id", "tabs");
        TabPane pane = new TabPane(tabs, new LuaTable(), new LuaTable());
        for (String id : new String[] {"one", "two"}) {
            LuaTable content = new LuaTable();
            content.setTable("id", id);
            pane.addTab(id, id, null, new CanvasWidget(content, new LuaTable(), new LuaTable()));
        }
        FlexContainer view = (FlexContainer) pane.getWidget();
        activity.setContentView(view);

        // Selecting the second tab is stored back in the script table as the number 1.0, since
        // script numbers are Doubles.
        view.setIndex(1);

        assertEquals(1, view.getCurrentTabs()[0]);
        assertEquals(Double.valueOf(1), pane.getTable(TabPane.ATTR_ACTIVE_TABS));
    }

    @Test
    public void contentTallerThanATabPaneOfSetHeightScrollsDown() {
        LuaTable tabs = new LuaTable();
        tabs.setTable("id", "tabs");
        TabPane pane = new TabPane(tabs, new LuaTable(), new LuaTable());
        for (String id : new String[] {"one", "two"}) {
            LuaTable content = new LuaTable();
            content.setTable("id", id);
            pane.addTab(id, id, null, new CanvasWidget(content, new LuaTable(), new LuaTable()));
        }
        FlexContainer view = (FlexContainer) pane.getWidget();
        // The pane is put inside a LinearLayout form before its height is fixed at 300 below.
        LinearLayout form = new LinearLayout(activity);
        form.addView(view);
        activity.setContentView(form);
        // the second tab's content is made after the height is set, so it comes in a scroller
        view.setHeight(300);
        view.setIndex(1);
        // This is the second tab's content view. Setting it to 1000 px makes it taller than the
        // 300 px pane.
        View tall = pane.getChildWidgets().get(1).getWidget();
        tall.setLayoutParams(new LinearLayout.LayoutParams(200, 1000));
        shadowOf(Looper.getMainLooper()).idle();

        // The scroller is the content's grandparent, with one container between them.
        ViewGroup scroller = (ViewGroup) tall.getParent().getParent();
        // For a ScrollView-style parent, the scroll staying at 100 requires the 1000 px content to
        // overflow the 300 px pane.
        scroller.scrollTo(0, 100);
        assertEquals(100, scroller.getScrollY());
    }
}
