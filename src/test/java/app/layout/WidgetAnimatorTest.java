/*
 * Tests how a 50dp box inside a container filling a 400 by 800 px layout moves and resizes under
 * an animation. Each test builds steps keyed by percentage strings, parses them with
 * AnimationHelper.parseAnimationSteps and starts them on the box, with WidgetAnimator for the flex
 * case or CSSViewAnimations for the view case. It then advances the Robolectric main looper by
 * 1500 ms and checks the box's view geometry, its table entries and the callbacks that fired.
 * layOut runs before every test, so each test starts from a freshly measured box at 0,0.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.VmThread;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A widget in a flex container animated by a step definition, as a widget's animate call runs it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAnimatorTest {
    private ScrollableWidget parent;
    private ScrollableWidget box;
    /** What the animation posted to the VM thread: the callbacks, in order. */
    private final List<Object> posted = new ArrayList<>();

    /**
     * Builds a LuaTable from alternating key and value arguments: table("id", "box") sets id to
     * "box". An odd argument count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static LuaTable table(Object... pairs) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2) {
            t.setTable(pairs[i], pairs[i + 1]);
        }
        return t;
    }

    /**
     * Builds the VmThread rule with a main-looper handler whose handleMessage appends each
     * message's obj to posted, so the callbacks the animation hands to the VM thread can be read
     * back in order.
     */
    @Rule
    public final VmThread vmThread = new VmThread(() -> new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            posted.add(msg.obj);
        }
    });

    @Before
    public void layOut() throws InterruptedException {
        // Percent sizes resolve against the exact 400 by 800 px measure below, so the container is
        // 400 by 800 px.
        parent = new ScrollableWidget(table("id", "flex", "width", "100%", "height", "100%"), null, null);
        box = new ScrollableWidget(table("id", "box", "left", "0dp", "top", "0dp", "width", "50dp", "height", "50dp"), null, null);
        parent.addWidgets(new Object[] {parent, box});
        View view = parent.getWidget();
        // EXACTLY specs fix the container's size, so percentage steps in the tests give fixed
        // pixel results.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
    }

    private void animate(LuaTable steps, Object events) {
        // Default config: a one-second duration and fill mode 2.0, which the 1500 ms idle in the
        // next method outlasts.
        animate(steps, table(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION, 1.0, LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE, 2.0), events);
    }

    private void animate(LuaTable steps, LuaTable config, Object events) {
        new WidgetAnimator(box).onAnimationStart(AnimationHelper.parseAnimationSteps(steps), true, config, events);
        // Idling 1500 ms runs the one-second animation to its end, including the end callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Measures and lays out again so the layout values the animation wrote show up in getLeft,
        // getTop and getWidth.
        View view = parent.getWidget();
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
    }

    /**
     * Plays the steps on the widget's view (CSSViewAnimations, the animation of a widget outside a
     * flex container), with the container shown in an Activity; gives the callbacks that ran.
     */
    private List<String> animateView(LuaTable steps, double fillMode) {
        return animateView(steps, table(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION, 1.0, LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE, fillMode));
    }

    private List<String> animateView(LuaTable steps, LuaTable config) {
        // Only the first call in a test builds an Activity. A second call finds the view already
        // attached and reuses the same window, as
        // theViewsBottomAndRightStepsEachMoveItAlongTheirOwnAxis relies on.
        if (parent.getWidget().getParent() == null) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setContentView(parent.getWidget(), new ViewGroup.LayoutParams(400, 800));
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> ran = new ArrayList<>();
        // Records "end" each time the end event fires, so the returned list shows whether and how
        // often the animation finished.
        Function end = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                ran.add("end");
                return null;
            }
        };
        new CSSViewAnimations(box).onAnimationStart(AnimationHelper.parseAnimationSteps(steps), true, config,
                table(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END, end));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The list is returned as it stands after 1500 ms, so an animation still running yields an
        // empty list that can fill later.
        return ran;
    }

    @Test
    public void theWidgetEndsAtTheLastStepWithItsCallbacksInOrder() {
        Object start = "onStart";
        Object end = "onEnd";
        // Three steps at 0, 50 and 100 percent. The box should finish at the 100 step: left 40dp,
        // top 60dp, width 70dp, opacity 1.
        animate(table(
                "0", table("left", "0dp", "top", "0dp", "width", "50dp", "opacity", 0.0),
                "50", table("left", "20dp", "top", "30dp", "width", "60dp", "opacity", 0.5),
                "100", table("left", "40dp", "top", "60dp", "width", "70dp", "opacity", 1.0)),
                table(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START, start, LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END, end));

        View view = box.getWidget();
        assertEquals(ViewStyle.dpToPx(40), view.getLeft());
        assertEquals(ViewStyle.dpToPx(60), view.getTop());
        assertEquals(ViewStyle.dpToPx(70), view.getWidth());
        assertEquals(1.0f, view.getAlpha(), 0.001f);
        assertEquals("40dp", box.getTable("left"));
        // The start callback is posted before the end callback, and nothing else is posted.
        assertEquals(List.of(start, end), posted);
    }

    @Test
    public void aReversedAnimationCallsItsStartCallbackAndEndsAtTheFirstStep() {
        Object start = "onStart";
        Object end = "onEnd";
        // With direction 1.0 in the config, the test expects left to finish at the 0 step's 10dp
        // instead of 40dp.
        animate(table("0", table("left", "10dp"), "100", table("left", "40dp")),
                table(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION, 1.0, LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE, 2.0,
                        LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION, 1.0),
                table(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START, start, LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END, end));
        assertEquals("10dp", box.getTable("left"));
        assertEquals(List.of(start, end), posted);
    }

    @Test
    public void theViewsBottomAndRightStepsEachMoveItAlongTheirOwnAxis() {
        animateView(table("0", table("bottom", "0%"), "100", table("bottom", "10%")), 2.0);
        View view = box.getWidget();
        // 10% of the 800 px container, less the view's own 50 px
        assertEquals(-130, view.getScrollY());
        // A bottom step moves only the vertical scroll.
        assertEquals(0, view.getScrollX());
        animateView(table("0", table("right", "0%"), "100", table("right", "10%")), 2.0);
        // The same rule on the horizontal axis: 10% of the 400 px width is 40, and with the 50 px
        // view this gives -90.
        assertEquals(-90, view.getScrollX());
        // The vertical offset from the earlier bottom animation is kept through the right
        // animation.
        assertEquals(-130, view.getScrollY());
    }

    @Test
    public void theViewPlaysItsStepsForwardsToTheLastOne() {
        // Fill mode 0.0 is used here, yet the test still expects the height entry to be written in
        // px after the run.
        animateView(table("0", table("height", "10%"), "100", table("height", "50%")), 0.0);
        // 50% of the 800 px container
        assertEquals("400px", box.getTable("height"));
    }

    @Test
    public void theViewsDelayIsInSeconds() {
        // Duration 0.5 s after a 2.0 s delay, so the end comes at 2.5 s. That is after the first
        // 1500 ms idle but before 3000 ms, which the second idle reaches.
        List<String> ran = animateView(table("0", table("height", "10%"), "100", table("height", "50%")),
                table(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION, 0.5, LuaWidget.ATTR_WIDGET_ANIMATION_DELAY, 2.0));
        assertEquals(List.of(), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(List.of("end"), ran);
    }

    @Test
    public void aViewPropertyWithOneStepIsAnimated() {
        // Only a 100 step is given, yet the property still animates and the end callback still
        // runs.
        assertEquals(List.of("end"), animateView(table("100", table("height", "50%")), 2.0));
    }

    @Test
    public void anUnknownPropertyIsLeftOutAndAMissingLastStepIsAnError() {
        // "shine" is not an animatable property, so it is dropped while left still goes to 30dp.
        // Events are LuaNil.nil, so nothing is posted.
        animate(table("0", table("shine", 1.0), "100", table("shine", 3.0, "left", "30dp")), LuaNil.nil);
        assertEquals(ViewStyle.dpToPx(30), box.getWidget().getLeft());
        assertEquals(LuaNil.nil, box.getTable("shine"));
        try {
            // Steps without a 100 entry are rejected at parse time with LuaError code 101.
            AnimationHelper.parseAnimationSteps(table("0", table("left", "0dp"), "60", table("left", "9dp")));
            fail();
        } catch (LuaError e) {
            assertEquals(101, e.getErrorCode());
        }
        assertTrue(posted.isEmpty());
    }
}
