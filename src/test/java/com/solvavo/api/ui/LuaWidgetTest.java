/*
 * Checks that a script property set on a widget is stored in its table at once, while the change
 * to its Android view waits until the main looper runs. It also checks that a widget whose view is
 * not yet built keeps only its table and later builds the view from it, and that a skin becomes a
 * padded gradient background that one widget can override without changing the shared skin.
 * PlainWidget is built in two steps, the sized super constructor and then init with the script's
 * tables. Its getWidget creates the view on first request and moves widgetState from
 * KONY_WIDGET_BACKUP to KONY_WIDGET_RESTORE.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;

import app.layout.PaddedDrawable;

import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGradientDrawable;


/**
 * LuaWidget's property path through a widget built as the widget classes build themselves
 * (sized constructor, then init with the script's tables). ToastWidget and UserWidget, the
 * widgets of the tree meant for this, need the container and flex layout classes (widgets part 3)
 * and KonyMain before they compile, so the test widget here has only the view every widget has.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaWidgetTest {

    /** A widget whose view is a plain View, built on first request as widgets build theirs. */
    static final class PlainWidget extends LuaWidget {
        PlainWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
            // The second argument is the size of the script table's map, which is 2 for the table
            // that widget() builds (id and isvisible).
            super(0, widget.map.size(), 1.0f, true);
            // init runs after the super constructor. Until getWidget is called, widgetState stays
            // KONY_WIDGET_BACKUP and widgetView stays null, as the second test shows.
            init(widget, layout, platform);
        }

        @Override
        public View getWidget() {
            // The view is made only once, because the state leaves KONY_WIDGET_BACKUP below. Later
            // calls return the same view.
            if (widgetState == KONY_WIDGET_BACKUP) {
                widgetView = new View(RuntimeEnvironment.getApplication());
                Object visible = getTable(ATTR_WIDGET_ISVISIBLE);
                // Only an explicit Boolean.FALSE hides the view. A missing, nil or true value
                // leaves it visible, and false maps to GONE.
                widgetView.setVisibility(toVisibility(!Boolean.FALSE.equals(visible)));
                widgetState = KONY_WIDGET_RESTORE;
            }
            return widgetView;
        }

        @Override
        public String getType() {
            return "Plain";
        }
    }

    /**
     * Each call builds new tables, so two widgets share only what a test hands to both, such as
     * the skin in the last test.
     */
    private static PlainWidget widget() {
        LuaTable props = new LuaTable();
        props.setTable("id", "plain1");
        props.setTable("isvisible", true);
        return new PlainWidget(props, new LuaTable(), new LuaTable());
    }

    @Test
    public void propertySetFromTheVmThreadIsAppliedOnTheUiThread() throws Exception {
        PlainWidget w = widget();
        View view = w.getWidget();
        assertEquals(View.VISIBLE, view.getVisibility());

        // This thread stands in for the VM thread. join waits at most five seconds for the store
        // to finish.
        Thread vm = new Thread(() -> w.setTable("isvisible", false));
        vm.start();
        vm.join(5000);

        // stored at once; the view changes only when the UI thread runs the queued task
        assertEquals(Boolean.FALSE, w.getTable("isvisible"));
        assertEquals(View.VISIBLE, view.getVisibility());
        // Idling runs the task that setTable queued, and only then does the visibility become
        // GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void backedUpWidgetStoresAndItsViewStartsFromTheTable() {
        PlainWidget w = widget();
        // No view exists yet, so this call only stores the value. Idling afterwards has no view
        // update to apply.
        w.setTable("isvisible", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LuaWidget.KONY_WIDGET_BACKUP, w.widgetState);
        assertNull(w.widgetView);

        // The view built now reads false from the table and starts GONE.
        assertEquals(View.GONE, w.getWidget().getVisibility());
        assertEquals("plain1", w.getID());
    }

    @Test
    public void skinWithColourRadiusAndBorderBecomesTheViewsBackground() {
        PlainWidget w = widget();
        View view = w.getWidget();
        LuaTable skin = new LuaTable();
        // The colour is accepted both with and without a leading '#'; these two give red fill and
        // blue stroke.
        skin.setTable("backgroundColor", "ff0000");
        skin.setTable("borderColor", "#0000ff");
        skin.setTable("borderWidth", 2.0);
        skin.setTable("cornerRadius", 8.0);

        // This call runs on the main thread, and the asserts that follow show the background is in
        // place without idling the looper.
        w.setTable("skin", new ViewStyle(skin));

        assertTrue(view.getBackground() instanceof PaddedDrawable);
        // The cast relies on the PaddedDrawable background also being a GradientDrawable.
        GradientDrawable background = (GradientDrawable) view.getBackground();
        ShadowGradientDrawable shadow = shadowOf(background);
        assertEquals(Color.RED, shadow.getLastSetColor());
        assertEquals(Color.BLUE, shadow.getStrokeColor());
        // Border width and corner radius are given in dp, so they are compared after dpToPx.
        assertEquals(ViewStyle.dpToPx(2), shadow.getStrokeWidth());
        assertEquals(ViewStyle.dpToPx(8), background.getCornerRadius(), 0.01f);
    }

    @Test
    public void paddedBackgroundInsetsTheViewsContent() {
        PaddedDrawable background = new PaddedDrawable(Color.WHITE);
        // Rect takes left, top, right and bottom, so the insets are 4 on each side and 6 at top
        // and bottom. The view takes them as padding when the drawable becomes its background.
        background.applyPadding(new Rect(4, 6, 4, 6));
        View view = widget().getWidget();
        view.setBackground(background);
        assertEquals(4, view.getPaddingLeft());
        assertEquals(6, view.getPaddingBottom());
    }

    @Test
    public void backgroundColorOfOneWidgetLeavesTheSharedSkinAlone() {
        LuaTable table = new LuaTable();
        table.setTable("backgroundColor", "00ff00");
        table.setTable("cornerRadius", 4.0);
        ViewStyle skin = new ViewStyle(table);
        PlainWidget first = widget();
        PlainWidget second = widget();
        first.getWidget();
        second.getWidget();
        first.setTable("skin", skin);
        second.setTable("skin", skin);

        // The lower-case backgroundcolor property changes only this widget's fill. The first
        // widget keeps the skin's 4 dp radius, the skin keeps green, and the second widget is
        // still green.
        first.setTable("backgroundcolor", "ff0000");

        assertEquals(Color.RED, shadowOf((GradientDrawable) first.widgetView.getBackground()).getLastSetColor());
        assertEquals(ViewStyle.dpToPx(4), ((GradientDrawable) first.widgetView.getBackground()).getCornerRadius(), 0.01f);
        assertEquals(Color.GREEN, skin.getBackgroundColor());
        assertEquals(Color.GREEN, shadowOf((GradientDrawable) second.widgetView.getBackground()).getLastSetColor());
    }
}
