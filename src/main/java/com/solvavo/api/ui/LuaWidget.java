package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.layout.SkinResolver;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The base of every script widget. The widget is the script's table: a property the script sets
 * is stored in it and, once the widget's view exists, applied to that view on the UI thread
 * (WidgetPropertySetTask runs applyProperty there). A widget starts backed up
 * (KONY_WIDGET_BACKUP: properties only) and is restored (KONY_WIDGET_RESTORE) when its view is
 * built. Property keys are lower case, or camel case when the app's API is.
 */
public abstract class LuaWidget extends KonyJSObject {

    /** Widget states: only the table exists, or the view exists and follows the table. */
    public static final int KONY_WIDGET_BACKUP = 0;
    public static final int KONY_WIDGET_RESTORE = 1;

    public static String ATTR_WIDGET_ID = "id";
    public static String ATTR_WIDGET_SKIN = "skin";
    public static String ATTR_WIDGET_HEIGHT = "height";
    public static String ATTR_WIDGET_WIDTH = "width";
    public static String ATTR_WIDGET_ISVISIBLE = "isvisible";
    public static String ATTR_WIDGET_VISIBLE = "visible";
    public static String ATTR_WIDGET_ENABLE = "enable";
    public static String ATTR_WIDGET_SET_ENABLED = "enabled";
    public static String ATTR_WIDGET_LABEL = "text";
    public static String ATTR_WIDGET_Label_I18NKEY = "i18nkey";
    public static String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityconfig";
    public static String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yhidden";
    public static String ATTR_WIDGET_PADDING = "padding";
    public static String ATTR_WIDGET_MARGIN = "margin";
    public static String ATTR_WIDGET_PADDING_IN_PIXEL = "paddinginpixel";
    public static String ATTR_WIDGET_MARGIN_IN_PIXEL = "margininpixel";
    public static String ATTR_WIDGET_CONTAINER_HEIGHT = "containerheight";
    public static String ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerheightreference";
    public static String ATTR_WIDGET_CONTAINER_WEIGHT = "containerweight";
    public static String ATTR_WIDGET_CONTENT_ALIGNMENT = "contentalignment";
    public static String ATTR_WIDGET_ALIGNMENT = "widgetalignment";
    public static String ATTR_WIDGET_HEXPAND = "hexpand";
    public static String ATTR_WIDGET_VEXPAND = "vexpand";
    public static String ATTR_WIDGET_DO_LAYOUT = "dolayout";
    public static String ATTR_WIDGET_PARENT = "parent";
    public static String ATTR_WIDGET_SWIPE_MOVE = "swipemove";
    public static String ATTR_WIDGET_LEFT = "left";
    public static String ATTR_WIDGET_RIGHT = "right";
    public static String ATTR_WIDGET_TOP = "top";
    public static String ATTR_WIDGET_BOTTOM = "bottom";
    public static String ATTR_WIDGET_CENTERX = "centerx";
    public static String ATTR_WIDGET_CENTERY = "centery";
    public static String ATTR_WIDGET_ZINDEX = "zindex";
    public static String ATTR_WIDGET_MIN_HEIGHT = "minheight";
    public static String ATTR_WIDGET_MAX_HEIGHT = "maxheight";
    public static String ATTR_WIDGET_MIN_WIDTH = "minwidth";
    public static String ATTR_WIDGET_MAX_WIDTH = "maxwidth";
    public static String ATTR_WIDGET_OPACITY = "opacity";
    public static String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundcolor";
    public static String ATTR_WIDGET_BORDER_COLOR = "bordercolor";
    public static String ATTR_WIDGET_BORDER_WIDTH = "borderwidth";
    public static String ATTR_WIDGET_CORNER_RADIUS = "cornerradius";
    public static String ATTR_WIDGET_GRADIENT_BORDER = "gradientborder";
    public static String ATTR_WIDGET_ANCHOR_POINT = "anchorpoint";
    public static String ATTR_WIDGET_TRANSFORM = "transform";
    public static String ATTR_WIDGET_ANIM_CALLBACKS = "callbacks";
    public static String ATTR_WIDGET_ANIM_STARTED = "animationstarted";
    public static String ATTR_WIDGET_ANIM_ENDED = "animationended";
    public static String ATTR_WIDGET_ANIM_DELAY = "delay";
    public static String ATTR_WIDGET_ANIM_DURATION = "duration";
    public static String ATTR_WIDGET_ANIMATION_DURATION = "duration";
    public static String ATTR_WIDGET_ANIMATION_DELAY = "delay";
    public static String ATTR_WIDGET_ANIMATION_FILL_MODE = "fillmode";
    public static String ATTR_WIDGET_ANIMATION_DIRECTION = "direction";
    public static String ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationcount";
    public static String ATTR_WIDGET_ANIMATION_EVENTS_START = "animationstart";
    public static String ATTR_WIDGET_ANIMATION_EVENTS_END = "animationend";
    public static String ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationiterationend";

    static {
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_WIDGET_ISVISIBLE = "isVisible";
            ATTR_WIDGET_Label_I18NKEY = "i18nKey";
            ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
            ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
            ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
            ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
            ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
            ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";
            ATTR_WIDGET_CONTAINER_WEIGHT = "containerWeight";
            ATTR_WIDGET_CONTENT_ALIGNMENT = "contentAlignment";
            ATTR_WIDGET_ALIGNMENT = "widgetAlignment";
            ATTR_WIDGET_HEXPAND = "hExpand";
            ATTR_WIDGET_VEXPAND = "vExpand";
            ATTR_WIDGET_DO_LAYOUT = "doLayout";
            ATTR_WIDGET_SWIPE_MOVE = "swipeMove";
            ATTR_WIDGET_CENTERX = "centerX";
            ATTR_WIDGET_CENTERY = "centerY";
            ATTR_WIDGET_ZINDEX = "zIndex";
            ATTR_WIDGET_MIN_HEIGHT = "minHeight";
            ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
            ATTR_WIDGET_MIN_WIDTH = "minWidth";
            ATTR_WIDGET_MAX_WIDTH = "maxWidth";
            ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
            ATTR_WIDGET_BORDER_COLOR = "borderColor";
            ATTR_WIDGET_BORDER_WIDTH = "borderWidth";
            ATTR_WIDGET_CORNER_RADIUS = "cornerRadius";
            ATTR_WIDGET_GRADIENT_BORDER = "gradientBorder";
            ATTR_WIDGET_ANCHOR_POINT = "anchorPoint";
            ATTR_WIDGET_ANIM_STARTED = "animationStarted";
            ATTR_WIDGET_ANIM_ENDED = "animationEnded";
            ATTR_WIDGET_ANIMATION_FILL_MODE = "fillMode";
            ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationCount";
            ATTR_WIDGET_ANIMATION_EVENTS_START = "animationStart";
            ATTR_WIDGET_ANIMATION_EVENTS_END = "animationEnd";
            ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationIterationEnd";
        }
    }

    private static final Handler UI_THREAD = new Handler(Looper.getMainLooper());

    /** The height of the form's content area, shared by the widgets that size against it. */
    public static int formHeight;

    /** KONY_WIDGET_BACKUP until the view is built, then KONY_WIDGET_RESTORE. */
    public int widgetState = KONY_WIDGET_BACKUP;
    public LuaWidget parentWidget;
    public View widgetView;
    public ViewStyle widgetSkin;
    public boolean isLayoutSwaped;
    public boolean retainFlexPositionProperties;
    public boolean retainContentAlignment;
    public boolean isImageViewOverlayWidget;

    protected LuaWidget() {
        super();
    }

    /**
     * A widget whose table is sized for its properties: arrayHint and hashHint entries in the
     * array and hash parts, loadFactor for the hash part's growth.
     */
    protected LuaWidget(int arrayHint, int hashHint, float loadFactor, boolean sized) {
        super();
        if (sized) {
            this.map = new Hashtable(Math.max(hashHint, 1), loadFactor);
        }
    }

    /**
     * A widget over the entries of another table (a clone, or a widget made from a full property
     * table): they are copied into this widget's table; mode (sq) says which part.
     */
    protected LuaWidget(LuaTable source, int mode) {
        super();
        if (source != null) {
            if (mode != sq.oW()) {
                this.list.addAll(source.list);
            }
            this.map.putAll(source.map);
        }
    }

    /**
     * Takes the properties of the three construction tables (the widget's own, its layout and
     * its platform-specific ones) into the widget's table; later tables win.
     */
    public void init(LuaTable widget, LuaTable layout, LuaTable platform) {
        LuaTable[] tables = {widget, layout, platform};
        for (LuaTable t : tables) {
            if (t == null) {
                continue;
            }
            Enumeration keys = t.map.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                if (key instanceof String) {
                    super.setTable(((String) key).intern(), t.map.get(key));
                }
            }
        }
        Object visible = super.getTable(ATTR_WIDGET_VISIBLE);
        if (visible != LuaNil.nil && super.getTable(ATTR_WIDGET_ISVISIBLE) == LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        }
        this.widgetSkin = SkinResolver.resolve(super.getTable(ATTR_WIDGET_SKIN));
    }

    // ----------------------------------------------------------------- the property path

    /** Stores the property; once the view exists it is applied to it on the UI thread. */
    @Override
    public void setTable(Object key, Object value) {
        if (key instanceof String) {
            key = ((String) key).intern();
        }
        super.setTable(key, value);
        updateProperty(key, value);
    }

    /** Queues the application of a stored property to the view, when there is a view. */
    protected void updateProperty(Object key, Object value) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            WidgetPropertySetTask task = WidgetPropertySetTask.obtain(this, key, value);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                UI_THREAD.post(task);
            }
        }
    }

    /**
     * Applies one property to the view, on the UI thread: visibility, enabled state, skin and
     * opacity are common to every widget; subclasses handle their own and call this for the rest.
     */
    protected void applyProperty(Object key, Object value) {
        if (this.widgetState != KONY_WIDGET_RESTORE || !(key instanceof String)) {
            return;
        }
        String name = ((String) key).intern();
        if (value == null) {
            value = LuaNil.nil;
        }
        if (name == ATTR_WIDGET_ISVISIBLE || name == ATTR_WIDGET_VISIBLE) {
            setVisibility(value != LuaNil.nil && Boolean.TRUE.equals(value));
        } else if (name == ATTR_WIDGET_SET_ENABLED || name == ATTR_WIDGET_ENABLE) {
            setEnabled(value == LuaNil.nil || Boolean.TRUE.equals(value));
        } else if (name == ATTR_WIDGET_SKIN) {
            this.widgetSkin = SkinResolver.resolve(value);
            applySkin();
        } else if (name == ATTR_WIDGET_OPACITY && value instanceof Number) {
            View view = getWidget();
            if (view != null) {
                view.setAlpha(((Number) value).floatValue());
            }
        }
    }

    /** Draws the view with the widget's skin: its background, and its font on a text view. */
    private void applySkin() {
        View view = getWidget();
        if (view == null) {
            return;
        }
        if (this.widgetSkin == null) {
            view.setBackground(null);
            return;
        }
        view.setBackground(this.widgetSkin.createBackground(true));
        if (view instanceof android.widget.TextView) {
            this.widgetSkin.applyTo((android.widget.TextView) view);
        }
    }

    public int getWidgetState() {
        return this.widgetState;
    }

    /** View visibility for a script's visible flag. */
    protected final int toVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    protected final int toViewVisibility(boolean visible) {
        return toVisibility(visible);
    }

    /** Tags the view with the widget's id, so tests and automation find it. */
    protected final void setWidgetID(View view) {
        Object id = super.getTable(ATTR_WIDGET_ID);
        if (view != null && id instanceof String) {
            view.setContentDescription((String) id);
        }
    }

    // ----------------------------------------------------------------- what every widget has

    public abstract View getWidget();

    public abstract String getType();

    public abstract String getID();

    public abstract LuaWidget getParent();

    public abstract void setVisibility(boolean visible);

    public abstract void setEnabled(boolean enabled);

    public abstract void setFocus();

    public abstract int getWidth();

    public abstract void setWidth(int width);

    public abstract void setHeight(int height);

    public abstract void setWeight();

    public abstract Hashtable getProperties();

    public abstract Object getProperty(String name);

    public abstract void setFontColor(Object[] colors);

    public abstract void handleOrientationChange(int orientation);

    public abstract LuaWidget getChildWidget(String id);

    public abstract ArrayList<LuaWidget> getChildWidgets();

    /** Visibility with the form controller that asks for it; widgets here need only the flag. */
    public void setVisibility(boolean visible, Object controller) {
        setVisibility(visible);
    }

    public void setParent(LuaWidget parent) {
        this.parentWidget = parent;
    }

    /** Takes the view out of its parent view and the widget off its parent; gives the widget. */
    public LuaWidget removeFromParent() {
        View view = this.widgetView;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        this.parentWidget = null;
        return this;
    }

    /** Drops the view; the widget is backed up again and keeps its properties. */
    public void cleanup() {
        if (this.widgetView != null) {
            ViewStyle.releaseDrawable(this.widgetView.getBackground());
        }
        this.widgetView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    /** A widget that cannot be cloned gives null. */
    public LuaWidget createClone() {
        return null;
    }

    /** Lays the view out again after its flex position or size changed. */
    public void setFlexLayoutParams() {
        if (this.widgetView != null) {
            this.widgetView.requestLayout();
        }
    }

    // ----------------------------------------------------------------- right to left

    /** Flex left and right are mirrored in a right-to-left locale unless the widget keeps them. */
    protected boolean isMirroringFlexPropertiesRequiredForRTL() {
        return !this.retainFlexPositionProperties && !this.isLayoutSwaped
                && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public void swapLeftAndRightProperties() {
        Object left = super.getTable(ATTR_WIDGET_LEFT);
        Object right = super.getTable(ATTR_WIDGET_RIGHT);
        super.setTable(ATTR_WIDGET_LEFT, right);
        super.setTable(ATTR_WIDGET_RIGHT, left);
    }

    /** A padding table {left, top, right, bottom} with left and right exchanged. */
    protected Object swapRTLPaddingValues(Object padding) {
        if (!(padding instanceof LuaTable) || ((LuaTable) padding).arraySize() < 4) {
            return padding;
        }
        LuaTable source = (LuaTable) padding;
        LuaTable swapped = new LuaTable(4, 0);
        swapped.add(source.getTable(3));
        swapped.add(source.getTable(2));
        swapped.add(source.getTable(1));
        swapped.add(source.getTable(4));
        return swapped;
    }

    /** Takes the retain flags of the layout config and mirrors the widget when required. */
    public void updateLayoutValuesForRTL(LuaTable configTable) {
        Object value = configTable.getTable("retainFlexPositionProperties");
        if (value instanceof Boolean) {
            this.retainFlexPositionProperties = (Boolean) value;
        }
        value = configTable.getTable("retainContentAlignment");
        if (value instanceof Boolean) {
            this.retainContentAlignment = (Boolean) value;
        }
        if (isMirroringFlexPropertiesRequiredForRTL()) {
            swapLeftAndRightProperties();
            Object padding = super.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, swapRTLPaddingValues(padding));
            }
            this.isLayoutSwaped = true;
        }
    }

    /** A point given in this widget's view coordinates, in screen coordinates. */
    public LuaTable convertPointToWidget(Object pointX, Object pointY) {
        return convertPoint(pointX, pointY, 1);
    }

    /** A point given in screen coordinates, in this widget's view coordinates. */
    public LuaTable convertPointFromWidget(Object pointX, Object pointY) {
        return convertPoint(pointX, pointY, -1);
    }

    private LuaTable convertPoint(Object pointX, Object pointY, int sign) {
        int[] location = new int[2];
        View view = getWidget();
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        double x = pointX instanceof Number ? ((Number) pointX).doubleValue() : 0;
        double y = pointY instanceof Number ? ((Number) pointY).doubleValue() : 0;
        LuaTable point = new LuaTable(0, 2);
        point.setTable("x", x + sign * location[0]);
        point.setTable("y", y + sign * location[1]);
        return point;
    }
}
