package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * LuaWidget's property path through a widget built as the widget classes build themselves
 * (sized constructor, then init with the script's tables). ToastWidget and UserWidget, the
 * widgets of the tree meant for this, need the container and flex layout classes (widgets part 3)
 * before they compile, so the test widget here has only the view every widget has.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaWidgetTest {

    /** A widget whose view is a plain View, built on first request as widgets build theirs. */
    static final class PlainWidget extends LuaWidget {
        PlainWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
            super(0, widget.map.size(), 1.0f, true);
            init(widget, layout, platform);
        }

        @Override
        public View getWidget() {
            if (widgetState == KONY_WIDGET_BACKUP) {
                widgetView = new View(RuntimeEnvironment.getApplication());
                Object visible = getTable(ATTR_WIDGET_ISVISIBLE);
                widgetView.setVisibility(toVisibility(!Boolean.FALSE.equals(visible)));
                widgetState = KONY_WIDGET_RESTORE;
            }
            return widgetView;
        }

        @Override
        public void setVisibility(boolean visible) {
            widgetView.setVisibility(toVisibility(visible));
        }

        @Override
        public void setEnabled(boolean enabled) {
            widgetView.setEnabled(enabled);
        }

        @Override public String getType() { return "Plain"; }
        @Override public String getID() { return getTable(ATTR_WIDGET_ID).toString(); }
        @Override public LuaWidget getParent() { return parentWidget; }
        @Override public void setFocus() { }
        @Override public int getWidth() { return 0; }
        @Override public void setWidth(int width) { }
        @Override public void setHeight(int height) { }
        @Override public void setWeight() { }
        @Override public Hashtable getProperties() { return map; }
        @Override public Object getProperty(String name) { return getTable(name); }
        @Override public void setFontColor(Object[] colors) { }
        @Override public void handleOrientationChange(int orientation) { }
        @Override public LuaWidget getChildWidget(String id) { return null; }
        @Override public ArrayList<LuaWidget> getChildWidgets() { return new ArrayList<LuaWidget>(); }
    }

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

        Thread vm = new Thread(() -> w.setTable("isvisible", false));
        vm.start();
        vm.join(5000);

        // stored at once; the view changes only when the UI thread runs the queued task
        assertEquals(Boolean.FALSE, w.getTable("isvisible"));
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void backedUpWidgetStoresAndItsViewStartsFromTheTable() {
        PlainWidget w = widget();
        w.setTable("isvisible", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LuaWidget.KONY_WIDGET_BACKUP, w.widgetState);
        assertNull(w.widgetView);

        assertEquals(View.GONE, w.getWidget().getVisibility());
        assertEquals("plain1", w.getID());
    }

    @Test
    public void skinWithColourRadiusAndBorderBecomesTheViewsBackground() {
        PlainWidget w = widget();
        View view = w.getWidget();
        LuaTable skin = new LuaTable();
        skin.setTable("backgroundColor", "ff0000");
        skin.setTable("borderColor", "#0000ff");
        skin.setTable("borderWidth", 2.0);
        skin.setTable("cornerRadius", 8.0);

        w.setTable("skin", new ViewStyle(skin));

        assertTrue(view.getBackground() instanceof PaddedDrawable);
        GradientDrawable background = (GradientDrawable) view.getBackground();
        ShadowGradientDrawable shadow = shadowOf(background);
        assertEquals(Color.RED, shadow.getLastSetColor());
        assertEquals(Color.BLUE, shadow.getStrokeColor());
        assertEquals(ViewStyle.dpToPx(2), shadow.getStrokeWidth());
        assertEquals(ViewStyle.dpToPx(8), background.getCornerRadius(), 0.01f);
    }
}
