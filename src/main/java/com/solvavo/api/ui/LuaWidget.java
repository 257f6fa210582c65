package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import app.layout.SkinResolver;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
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

    /** What a widget is to the segments that bind data to it, from its type. */
    public enum SegUIWidgetType {
        BOX, FLEX, LINE, LABEL, LINK, RICHTEXT, BUTTON, IMAGE, TEXTBOX, TEXTAREA, OTHER
    }

    /** KONY_WIDGET_BACKUP until the view is built, then KONY_WIDGET_RESTORE. */
    public int widgetState = KONY_WIDGET_BACKUP;
    public LuaWidget parentWidget;
    public View widgetView;
    public ViewStyle widgetSkin;
    public boolean isLayoutSwaped;
    public boolean retainFlexPositionProperties;
    public boolean retainContentAlignment;
    public boolean isImageViewOverlayWidget;
    /** Height as a percentage (containerHeight) of the reference heightReference names. */
    public float containerHeight = -1;
    public int heightReference;
    /** The reference height in pixels when the parent gives one, else -1. */
    public int referenceHeight = -1;
    /** Whether the widget sizes itself when the form's height changes (it has a containerHeight). */
    public boolean bRegisterForHeightChange;
    /** The widget (a bottom sheet) whose height a containerHeight is taken from; null for the form. */
    public LuaWidget heightChangeOwner;
    public View.OnTouchListener touchListener;
    /** The detectors of the widget's tap, swipe and long-press gestures, fed by TouchDispatcher. */
    public java.util.Vector<android.view.GestureDetector> gestureList = new java.util.Vector<android.view.GestureDetector>();
    /** The last gesture's table, reported again with gestureState 3 when the touch ends. */
    public LuaTable gestureInfo;
    public uikit.GestureListener.Callback gestureHandler;
    /** The widget the previous touch went to. */
    public static LuaWidget prevWidget;
    public boolean enableHapticFeedback;
    /** Set once a segment row's widget has its swipe gesture (swipeMove) configured. */
    public boolean bIsSwipgeGestureRegistered;
    /** The id of a clone made for a segment row or a component instance; null for the original. */
    protected String cloneId;
    /** Set while a segment binds a row's data to the widget. */
    public boolean inBindState;
    /** Set by a segment or collection binding the widget: the row's context source and row widget. */
    public WidgetDataSource dataSource;
    public ContainerWidget dataKey;
    /** Set by a segment or collection: who hears the user's changes of the widget's data, and where. */
    public app.layout.ItemListener segUIWidgetDataChangeListener;
    public app.layout.SegDataChangeEvent mSegUIWidgetDataChangeHolder;
    /** The flex layout parameters of the widget's view (the flex layout's own LayoutParams). */
    public ViewGroup.LayoutParams flexParams;
    private SegUIWidgetType segUIWidgetType;
    /** The widget's transform (getTransform); null until it has one. */
    private app.layout.TransformState transform;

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
     * table): they are copied into this widget's table; mode (CopyMode) says which part.
     */
    protected LuaWidget(LuaTable source, int mode) {
        super();
        if (source != null) {
            if (mode != CopyMode.propertiesOnly()) {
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
        if (super.getTable(ATTR_WIDGET_ISVISIBLE) == LuaNil.nil) {
            // visible unless the tables say otherwise: a segment's row takes this back from its template
            super.setTable(ATTR_WIDGET_ISVISIBLE, visible != LuaNil.nil ? visible : Boolean.TRUE);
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

    /** Stores a property the view itself changed (the user's text): it is not applied back to the view. */
    protected final void setTableRaw(Object key, Object value) {
        if (key instanceof String) {
            key = ((String) key).intern();
        }
        super.setTable(key, value);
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
            setOpacity(((Number) value).floatValue());
        } else if (name == ATTR_WIDGET_BACKGROUND_COLOR && value != LuaNil.nil) {
            setBackgroundColor(value);
        } else if (name == ATTR_WIDGET_BORDER_COLOR && value != LuaNil.nil) {
            setBorderColor(value);
        } else if (name == ATTR_WIDGET_GRADIENT_BORDER && value != LuaNil.nil) {
            setBorderColor(value);
        } else if (name == ATTR_WIDGET_BORDER_WIDTH && value != LuaNil.nil) {
            setBorderWidth(value);
        } else if (name == ATTR_WIDGET_CORNER_RADIUS && value != LuaNil.nil) {
            setCornerRadius(value);
        } else if (name == ATTR_WIDGET_ANCHOR_POINT) {
            setAnchorPointValues(value);
        }
    }

    /** Applies to a view just built each of the given properties the widget holds, in that order. */
    protected final void applyStoredProperties(String... keys) {
        for (String key : keys) {
            Object value = super.getTable(key);
            if (value != LuaNil.nil) {
                applyProperty(key, value);
            }
        }
    }

    /** Draws the view with the widget's skin: its background, and its font on a text view. */
    private void applySkin() {
        View view = this.widgetState == KONY_WIDGET_RESTORE ? getWidget() : null;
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

    // ----------------------------------------------------------------- background, border, opacity

    public Object getBackgroundColor() {
        return super.getTable(ATTR_WIDGET_BACKGROUND_COLOR);
    }

    public Object getBorderColor() {
        return super.getTable(ATTR_WIDGET_BORDER_COLOR);
    }

    public Object getBorderWidth() {
        return super.getTable(ATTR_WIDGET_BORDER_WIDTH);
    }

    public Object getCornerRadius() {
        return super.getTable(ATTR_WIDGET_CORNER_RADIUS);
    }

    public Object getGradientBorder() {
        return super.getTable(ATTR_WIDGET_GRADIENT_BORDER);
    }

    /** The background the widget shows: its backgroundColor, else its skin's colour (AARRGGBB). */
    public Object getDefaultBackgroundColor() {
        Object value = getBackgroundColor();
        if (value != LuaNil.nil || this.widgetSkin == null) {
            return value;
        }
        return String.format("%08x", this.widgetSkin.getBackgroundColor());
    }

    /** The gradient border the widget shows: its gradientBorder, else its skin's border gradient. */
    public Object getDefaultGradientBorderColor() {
        Object value = getGradientBorder();
        if (value != LuaNil.nil || this.widgetSkin == null) {
            return value;
        }
        return String.format("%08x", this.widgetSkin.getBorderColor());
    }

    public int[] getGradientBackgroundColors(Object gradient) {
        return ViewStyle.gradientColors(gradient);
    }

    public float[] getGradientBackgroundColorStops(Object gradient) {
        return ViewStyle.gradientStops(gradient);
    }

    /** The gradient's angle, -1 when it gives none. */
    public int getGradientBackgroundAngle(Object gradient) {
        return ViewStyle.gradientAngle(gradient);
    }

    /** A copy of the skin to change (a plain one for no skin). */
    protected ViewStyle getClonedSkin(ViewStyle skin) {
        return skin != null ? new ViewStyle(skin) : new ViewStyle(new LuaTable());
    }

    /** The skin the widget's skin property names. */
    public ViewStyle getDefaultSkin() {
        return SkinResolver.resolve(super.getTable(ATTR_WIDGET_SKIN));
    }

    /** The view automation clicks and reads: the widget's view. */
    public View getViewForAutomation() {
        return getWidget();
    }

    /**
     * The widget's skin copied, to change without changing other widgets' skins; it becomes the
     * widget's skin.
     */
    private ViewStyle ownSkin() {
        this.widgetSkin = getClonedSkin(this.widgetSkin != null ? this.widgetSkin : getDefaultSkin());
        return this.widgetSkin;
    }

    /** The widget's skin with the background a colour value or gradient table gives. */
    protected ViewStyle getSkin(Object value) {
        ViewStyle skin = ownSkin();
        Integer color = ColorParser.parseColor(value);
        if (color != null) {
            skin.setBackgroundColor(color);
        } else if (value instanceof LuaTable) {
            skin.setGradient(getGradientBackgroundColors(value), getGradientBackgroundAngle(value),
                    getGradientBackgroundColorStops(value));
        }
        return skin;
    }

    protected ViewStyle getSkin(int[] colors, int angle, float[] stops) {
        ViewStyle skin = ownSkin();
        skin.setGradient(colors, angle, stops);
        return skin;
    }

    /** The widget's skin with the border a colour value or gradient table gives. */
    protected ViewStyle getGradientBorderSkin(Object value) {
        ViewStyle skin = ownSkin();
        Integer color = ColorParser.parseColor(value);
        if (color != null) {
            skin.setBorderColor(color);
        } else if (value instanceof LuaTable) {
            skin.setBorderGradient(getGradientBackgroundColors(value), getGradientBackgroundAngle(value),
                    getGradientBackgroundColorStops(value));
        }
        return skin;
    }

    protected ViewStyle getGradientBorderSkin(int[] colors, int angle, float[] stops) {
        ViewStyle skin = ownSkin();
        skin.setBorderGradient(colors, angle, stops);
        return skin;
    }

    /** The widget's skin with the border width (dp) the value gives. */
    protected ViewStyle getUpdatedSkinWithBorderWidth(Object value) {
        ViewStyle skin = ownSkin();
        if (value instanceof Number) {
            skin.setBorderWidth(((Number) value).intValue());
        }
        return skin;
    }

    /** The widget's skin with the corner radius (dp) the value gives. */
    protected ViewStyle getUpdatedSkinWithCornerRadius(Object value) {
        ViewStyle skin = ownSkin();
        if (value instanceof Number) {
            skin.setCornerRadius(((Number) value).intValue());
        }
        return skin;
    }

    /** A colour value, or a gradient table {colors, angle, colorStops}. */
    public void setBackgroundColor(Object value) {
        getSkin(value);
        applySkin();
    }

    public void setGradientBackground(Object colors, int angle, Object stops) {
        getSkin((int[]) colors, angle, (float[]) stops);
        applySkin();
    }

    public void setBorderColor(Object value) {
        getGradientBorderSkin(value);
        applySkin();
    }

    public void setGradientBorder(Object colors, int angle, Object stops) {
        getGradientBorderSkin((int[]) colors, angle, (float[]) stops);
        applySkin();
    }

    /** Border width in dp. */
    public void setBorderWidth(Object value) {
        getUpdatedSkinWithBorderWidth(value);
        applySkin();
    }

    /** Corner radius in dp. */
    public void setCornerRadius(Object value) {
        getUpdatedSkinWithCornerRadius(value);
        applySkin();
    }

    /** Opacity 0..1; 1 when the widget sets none. */
    public float getOpacity() {
        Object value = super.getTable(ATTR_WIDGET_OPACITY);
        return value instanceof Number ? ((Number) value).floatValue() : 1f;
    }

    public void setOpacity(float opacity) {
        View view = this.widgetState == KONY_WIDGET_RESTORE ? getWidget() : null;
        if (view != null) {
            view.setAlpha(opacity);
        }
    }

    public Object getAnchorPointValues() {
        return super.getTable(ATTR_WIDGET_ANCHOR_POINT);
    }

    /** The point {x, y} (fractions of the view's size) the view scales and rotates about. */
    public void setAnchorPointValues(Object value) {
        View view = this.widgetState == KONY_WIDGET_RESTORE ? getWidget() : null;
        if (view == null) {
            return;
        }
        float x = 0.5f;
        float y = 0.5f;
        if (value instanceof LuaTable) {
            Object vx = ((LuaTable) value).getTable("x");
            Object vy = ((LuaTable) value).getTable("y");
            x = vx instanceof Number ? ((Number) vx).floatValue() : x;
            y = vy instanceof Number ? ((Number) vy).floatValue() : y;
        }
        view.setPivotX(x * view.getWidth());
        view.setPivotY(y * view.getHeight());
    }

    /** The widget's transform; the identity while the script sets none. */
    public Object getTransform() {
        if (this.transform == null) {
            this.transform = new app.layout.TransformState();
        }
        return this.transform;
    }

    /** A TransformState is shown on the view; anything else returns the view to the identity. */
    public void setTransform(Object value) {
        this.transform = value instanceof app.layout.TransformState ? (app.layout.TransformState) value : new app.layout.TransformState();
        this.transform.applyTo(this);
    }

    /** The widget's drawing layer among its siblings (zIndex); -1 when it sets none. */
    public float getZIndex() {
        Object value = super.getTable(ATTR_WIDGET_ZINDEX);
        return value instanceof Number ? ((Number) value).floatValue() : -1f;
    }

    public void setZIndex(float zIndex) {
        View view = this.widgetState == KONY_WIDGET_RESTORE ? this.widgetView : null;
        if (view != null && view.getLayoutParams() instanceof app.layout.FlexParams) {
            ((app.layout.FlexParams) view.getLayoutParams()).setLayer((int) zIndex);
            if (view.getParent() instanceof View) {
                ((View) view.getParent()).invalidate();
            }
        }
    }

    // ----------------------------------------------------------------- weight and segments

    /** The widget's share of its box parent (containerWeight); 0 when it sets none. */
    public float getWeight() {
        Object value = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    public void setWeight(float weight) {
        super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, (double) weight);
        setWeight();
    }

    /** Lays the view out again from its position and size properties, as its parent places it. */
    public void setWidgetParams() {
        if (isParentTypeFlex()) {
            setFlexLayoutParams();
        } else {
            setWeight();
        }
    }

    // ----------------------------------------------------------------- flex position and size
    // The flex layout's parameters of the view, which animations change frame by frame: set as a
    // value in a unit (AnimatedLayout.Dimens.UNIT_*), or with unit -1 as a value read before with
    // get...(-1L); read as pixels (DimensionValue.UNIT_PX) or raw (-1L). Without flex parameters
    // nothing is set, and reads give NaN (raw: null).

    private void setFlexParam(int which, Object value, long unit) {
        View view = this.widgetView;
        if (view != null && view.getLayoutParams() instanceof app.layout.FlexParams && value instanceof Number) {
            ((app.layout.FlexParams) view.getLayoutParams()).setDimension(which, (Number) value, unit);
        }
    }

    private Object getFlexParam(int which, long unit) {
        View view = this.widgetView;
        if (view != null && view.getLayoutParams() instanceof app.layout.FlexParams) {
            View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
            return ((app.layout.FlexParams) view.getLayoutParams()).getDimension(which, unit, parent);
        }
        return unit == -1L ? null : Double.valueOf(Double.NaN);
    }

    public void setFlexLeft(float value, long unit) { setFlexParam(app.layout.FlexParams.LEFT, value, unit); }
    public void setFlexLeft(Object value, long unit) { setFlexParam(app.layout.FlexParams.LEFT, value, unit); }
    public Object getFlexLeft(int unit) { return getFlexParam(app.layout.FlexParams.LEFT, unit); }
    public Object getFlexLeft(long unit) { return getFlexParam(app.layout.FlexParams.LEFT, unit); }
    public void setFlexTop(float value, long unit) { setFlexParam(app.layout.FlexParams.TOP, value, unit); }
    public void setFlexTop(Object value, long unit) { setFlexParam(app.layout.FlexParams.TOP, value, unit); }
    public Object getFlexTop(int unit) { return getFlexParam(app.layout.FlexParams.TOP, unit); }
    public Object getFlexTop(long unit) { return getFlexParam(app.layout.FlexParams.TOP, unit); }
    public void setFlexRight(float value, long unit) { setFlexParam(app.layout.FlexParams.RIGHT, value, unit); }
    public void setFlexRight(Object value, long unit) { setFlexParam(app.layout.FlexParams.RIGHT, value, unit); }
    public Object getFlexRight(int unit) { return getFlexParam(app.layout.FlexParams.RIGHT, unit); }
    public Object getFlexRight(long unit) { return getFlexParam(app.layout.FlexParams.RIGHT, unit); }
    public void setFlexBottom(float value, long unit) { setFlexParam(app.layout.FlexParams.BOTTOM, value, unit); }
    public void setFlexBottom(Object value, long unit) { setFlexParam(app.layout.FlexParams.BOTTOM, value, unit); }
    public Object getFlexBottom(int unit) { return getFlexParam(app.layout.FlexParams.BOTTOM, unit); }
    public Object getFlexBottom(long unit) { return getFlexParam(app.layout.FlexParams.BOTTOM, unit); }
    public void setFlexCenterX(float value, long unit) { setFlexParam(app.layout.FlexParams.CENTER_X, value, unit); }
    public void setFlexCenterX(Object value, long unit) { setFlexParam(app.layout.FlexParams.CENTER_X, value, unit); }
    public Object getFlexCenterX(int unit) { return getFlexParam(app.layout.FlexParams.CENTER_X, unit); }
    public Object getFlexCenterX(long unit) { return getFlexParam(app.layout.FlexParams.CENTER_X, unit); }
    public void setFlexCenterY(float value, long unit) { setFlexParam(app.layout.FlexParams.CENTER_Y, value, unit); }
    public void setFlexCenterY(Object value, long unit) { setFlexParam(app.layout.FlexParams.CENTER_Y, value, unit); }
    public Object getFlexCenterY(int unit) { return getFlexParam(app.layout.FlexParams.CENTER_Y, unit); }
    public Object getFlexCenterY(long unit) { return getFlexParam(app.layout.FlexParams.CENTER_Y, unit); }
    public void setFlexWidth(float value, long unit) { setFlexParam(app.layout.FlexParams.WIDTH, value, unit); }
    public void setFlexWidth(Object value, long unit) { setFlexParam(app.layout.FlexParams.WIDTH, value, unit); }
    public Object getFlexWidth(int unit) { return getFlexParam(app.layout.FlexParams.WIDTH, unit); }
    public Object getFlexWidth(long unit) { return getFlexParam(app.layout.FlexParams.WIDTH, unit); }
    public void setFlexHeight(float value, long unit) { setFlexParam(app.layout.FlexParams.HEIGHT, value, unit); }
    public void setFlexHeight(Object value, long unit) { setFlexParam(app.layout.FlexParams.HEIGHT, value, unit); }
    public Object getFlexHeight(int unit) { return getFlexParam(app.layout.FlexParams.HEIGHT, unit); }
    public Object getFlexHeight(long unit) { return getFlexParam(app.layout.FlexParams.HEIGHT, unit); }
    public void setFlexMinWidth(float value, long unit) { setFlexParam(app.layout.FlexParams.MIN_WIDTH, value, unit); }
    public void setFlexMinWidth(Object value, long unit) { setFlexParam(app.layout.FlexParams.MIN_WIDTH, value, unit); }
    public Object getFlexMinWidth(int unit) { return getFlexParam(app.layout.FlexParams.MIN_WIDTH, unit); }
    public Object getFlexMinWidth(long unit) { return getFlexParam(app.layout.FlexParams.MIN_WIDTH, unit); }
    public void setFlexMaxWidth(float value, long unit) { setFlexParam(app.layout.FlexParams.MAX_WIDTH, value, unit); }
    public void setFlexMaxWidth(Object value, long unit) { setFlexParam(app.layout.FlexParams.MAX_WIDTH, value, unit); }
    public Object getFlexMaxWidth(int unit) { return getFlexParam(app.layout.FlexParams.MAX_WIDTH, unit); }
    public Object getFlexMaxWidth(long unit) { return getFlexParam(app.layout.FlexParams.MAX_WIDTH, unit); }
    public void setFlexMinHeight(float value, long unit) { setFlexParam(app.layout.FlexParams.MIN_HEIGHT, value, unit); }
    public void setFlexMinHeight(Object value, long unit) { setFlexParam(app.layout.FlexParams.MIN_HEIGHT, value, unit); }
    public Object getFlexMinHeight(int unit) { return getFlexParam(app.layout.FlexParams.MIN_HEIGHT, unit); }
    public Object getFlexMinHeight(long unit) { return getFlexParam(app.layout.FlexParams.MIN_HEIGHT, unit); }
    public void setFlexMaxHeight(float value, long unit) { setFlexParam(app.layout.FlexParams.MAX_HEIGHT, value, unit); }
    public void setFlexMaxHeight(Object value, long unit) { setFlexParam(app.layout.FlexParams.MAX_HEIGHT, value, unit); }
    public Object getFlexMaxHeight(int unit) { return getFlexParam(app.layout.FlexParams.MAX_HEIGHT, unit); }
    public Object getFlexMaxHeight(long unit) { return getFlexParam(app.layout.FlexParams.MAX_HEIGHT, unit); }

    /** Scrolls the view's content to x (the position animations of CSSViewAnimations). */
    public void setX(int x) {
        if (this.widgetView != null) {
            this.widgetView.scrollTo(x, this.widgetView.getScrollY());
        }
    }

    public void setY(int y) {
        if (this.widgetView != null) {
            this.widgetView.scrollTo(this.widgetView.getScrollX(), y);
        }
    }

    /** 1 shows the widget, 0 hides it (a visibility step of an animation). */
    public void setVisible(int visible) {
        setVisibility(visible != 0);
    }

    public boolean isParentTypeFlex() {
        LuaWidget parent = getParent();
        return parent != null && parent.getSegUIWidgetType() == SegUIWidgetType.FLEX;
    }

    public void setSegUIWidgetType() {
        String type = getType();
        SegUIWidgetType kind = SegUIWidgetType.OTHER;
        if ("FlexContainer".equals(type) || "FlexScrollContainer".equals(type)) {
            kind = SegUIWidgetType.FLEX;
        } else if ("Box".equals(type) || "HBox".equals(type) || "VBox".equals(type)) {
            kind = SegUIWidgetType.BOX;
        } else if ("Line".equals(type)) {
            kind = SegUIWidgetType.LINE;
        } else if ("Label".equals(type)) {
            kind = SegUIWidgetType.LABEL;
        } else if ("Link".equals(type)) {
            kind = SegUIWidgetType.LINK;
        } else if ("RichText".equals(type)) {
            kind = SegUIWidgetType.RICHTEXT;
        } else if ("Button".equals(type)) {
            kind = SegUIWidgetType.BUTTON;
        } else if ("Image".equals(type) || "Image2".equals(type)) {
            kind = SegUIWidgetType.IMAGE;
        } else if ("TextBox2".equals(type) || "TextField".equals(type)) {
            kind = SegUIWidgetType.TEXTBOX;
        } else if ("TextArea2".equals(type) || "TextArea".equals(type)) {
            kind = SegUIWidgetType.TEXTAREA;
        }
        this.segUIWidgetType = kind;
    }

    public SegUIWidgetType getSegUIWidgetType() {
        if (this.segUIWidgetType == null) {
            setSegUIWidgetType();
        }
        return this.segUIWidgetType;
    }

    /** The property a segment's plain data value sets: a text, or an image's source. */
    public String getWidgetDefaultProperty() {
        switch (getSegUIWidgetType()) {
            case IMAGE:
                return "src";
            case LABEL:
            case LINK:
            case RICHTEXT:
            case BUTTON:
            case TEXTBOX:
            case TEXTAREA:
                return ATTR_WIDGET_LABEL;
            default:
                return null;
        }
    }

    /** The current value of a property, as a segment writes it back into the row's data. */
    public Object getWidgetDefaultPropertyValue(String property) {
        return getTable(property);
    }

    /** A segment or collection binding the widget into a row: the row's context source and row. */
    public void setWidgetInSegUIEventListener(WidgetDataSource source, ContainerWidget row) {
        this.dataSource = source;
        this.dataKey = row;
    }

    public void setWidgetInSegUIDataChageListener(app.layout.ItemListener listener, app.layout.SegDataChangeEvent holder) {
        this.segUIWidgetDataChangeListener = listener;
        this.mSegUIWidgetDataChangeHolder = holder;
    }

    /** Each property the data sets on widget is reported, so the next bind resets it first. */
    protected void updateResetPropsToSegmentWidgets(LuaWidget widget, LuaTable data) {
        if (widget.segUIWidgetDataChangeListener == null || data == null) {
            return;
        }
        Enumeration keys = data.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (key instanceof String) {
                widget.segUIWidgetDataChangeListener.onVisibleAttribute(widget.getSegUIWidgetType(), ((String) key).intern());
            }
        }
    }

    /** Takes back the template's values of the given properties, before a row binds its data. */
    public void resetWidget(LuaWidget template, java.util.HashSet<String> properties) {
        if (properties == null) {
            return;
        }
        for (String property : properties) {
            setTable(property, template.getTable(property));
        }
    }

    /** Takes back the template's flex position and size, before a row binds its data. */
    public void resetFlexParams(LuaWidget template) {
        String[] keys = {ATTR_WIDGET_LEFT, ATTR_WIDGET_TOP, ATTR_WIDGET_RIGHT, ATTR_WIDGET_BOTTOM,
                ATTR_WIDGET_CENTERX, ATTR_WIDGET_CENTERY, ATTR_WIDGET_WIDTH, ATTR_WIDGET_HEIGHT,
                ATTR_WIDGET_MIN_WIDTH, ATTR_WIDGET_MAX_WIDTH, ATTR_WIDGET_MIN_HEIGHT, ATTR_WIDGET_MAX_HEIGHT};
        for (String key : keys) {
            Object value = template.getTable(key);
            if (value != getTable(key)) {
                setTable(key, value);
            }
        }
    }

    /** Input widgets stay shown when a segment gives them empty data. */
    public boolean isInputWidget() {
        SegUIWidgetType kind = getSegUIWidgetType();
        return kind == SegUIWidgetType.TEXTBOX || kind == SegUIWidgetType.TEXTAREA;
    }

    /**
     * Padding {left, top, right, bottom} in screen pixels: the values as pixels when inPixel,
     * else percentages of the parent's view width (the screen width without a parent view).
     */
    public int[] convertToScreenPixels(LuaTable padding, LuaWidget parent, boolean inPixel) {
        View parentView = parent != null ? parent.getWidget() : null;
        int base = parentView != null && parentView.getWidth() > 0 ? parentView.getWidth()
                : KonyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
        int[] result = new int[4];
        for (int i = 0; i < 4; i++) {
            Object v = padding.getTable(i + 1);
            double d = v instanceof Number ? ((Number) v).doubleValue() : 0;
            result[i] = inPixel ? (int) d : (int) Math.round(d * base / 100.0);
        }
        return result;
    }

    /** The margin property {left, top, right, bottom} in pixels (marginInPixel says pixels). */
    protected int[] convertMarginsToPixels(Object margin, LuaWidget parent) {
        if (!(margin instanceof LuaTable)) {
            return new int[4];
        }
        return convertToScreenPixels((LuaTable) margin, parent, Boolean.TRUE.equals(super.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)));
    }

    /** The padding property {left, top, right, bottom} in pixels (paddingInPixel says pixels). */
    protected int[] convertPaddingToPixels(Object padding, LuaWidget parent) {
        if (!(padding instanceof LuaTable)) {
            return new int[4];
        }
        return convertToScreenPixels((LuaTable) padding, parent, Boolean.TRUE.equals(super.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)));
    }

    /** Has the accessibility service (when one is on) speak the text. */
    public static void announceAccessibilityHint(String text, View source) {
        AccessibilityManager manager = (AccessibilityManager) KonyApplication.getAppContext()
                .getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
        if (text == null || manager == null || !manager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        if (source != null) {
            event.setSource(source);
        }
        manager.sendAccessibilityEvent(event);
    }

    /** What alert(widget) shows: the widget's type, id and properties. */
    public String getPropertiesInfo() {
        return getType() + " " + super.getTable(ATTR_WIDGET_ID) + " " + this.map;
    }

    /** The enableHapticFeedback property: a true value turns feedback on. */
    protected void setEnableHapticFeedback(Object value) {
        this.enableHapticFeedback = Boolean.TRUE.equals(value);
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

    /** The context a widget's view is made in: the activity, or the application while there is none. */
    protected static android.content.Context viewContext() {
        return com.solvavo.android.KonyMain.getActContext() != null ? com.solvavo.android.KonyMain.getActContext()
                : KonyApplication.getAppContext();
    }

    /** Tags the view with the widget's id, so tests and automation find it. */
    protected final void setWidgetID(View view) {
        Object id = super.getTable(ATTR_WIDGET_ID);
        if (view != null && id instanceof String) {
            view.setContentDescription((String) id);
        }
    }

    // ----------------------------------------------------------------- what every widget has

    /** The widget's view, built on first request (the widget is then restored). */
    public abstract View getWidget();

    /** The script's name of the widget's type. */
    public abstract String getType();

    public String getID() {
        Object id = super.getTable(ATTR_WIDGET_ID);
        return id != LuaNil.nil ? id.toString() : null;
    }

    /** Sets the widget whose height changes this one follows; null returns it to the form. */
    public void updateHeightChangeListener(LuaWidget owner) {
        this.heightChangeOwner = owner;
    }

    public LuaWidget getParent() {
        return this.parentWidget;
    }

    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (this.widgetState == KONY_WIDGET_RESTORE && this.widgetView != null) {
            this.widgetView.setVisibility(toVisibility(visible));
        }
    }

    public void setEnabled(boolean enabled) {
        super.setTable(ATTR_WIDGET_SET_ENABLED, enabled);
        if (this.widgetState == KONY_WIDGET_RESTORE && this.widgetView != null) {
            this.widgetView.setEnabled(enabled);
        }
    }

    public void setFocus() {
        if (this.widgetState == KONY_WIDGET_RESTORE && this.widgetView != null) {
            this.widgetView.requestFocus();
        }
    }

    /** The view's width in pixels; 0 before it is laid out. */
    public int getWidth() {
        return this.widgetView != null ? this.widgetView.getWidth() : 0;
    }

    /** A width the parent gives the widget; widgets sized by their flex properties ignore it. */
    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    /** Applies containerWeight; only widgets in a box parent have one. */
    public void setWeight() {
    }

    public Hashtable getProperties() {
        return this.map;
    }

    public Object getProperty(String name) {
        return super.getTable(name);
    }

    /** Font colours for the widget's states; widgets without text have none. */
    public void setFontColor(Object[] colors) {
    }

    public void handleOrientationChange(int orientation) {
    }

    /** A child by id; a widget without children has none. */
    public LuaWidget getChildWidget(String id) {
        return null;
    }

    public ArrayList<LuaWidget> getChildWidgets() {
        return new ArrayList<LuaWidget>();
    }

    /**
     * Reports a user interaction with the widget (type "Touch" or "Gesture", name the event) to
     * the log, with the widget's id.
     */
    public void reportUIEvent(String type, String name) {
        KonyApplication.getLogger().log(0, "LuaWidget", type + " " + name + " on " + getTable(ATTR_WIDGET_ID));
    }

    /** A segment row's widget takes its swipeMove configuration: its swipe gesture is registered. */
    public void setSegUISwipeConfigGestures() {
        Object config = getTable(ATTR_WIDGET_SWIPE_MOVE);
        this.bIsSwipgeGestureRegistered = config instanceof LuaTable;
    }

    /** Puts a widget moved by its swipe gesture back in place. */
    public void resetSwipeMove() {
        if (this.widgetView != null) {
            this.widgetView.setTranslationX(0f);
            this.widgetView.setTranslationY(0f);
        }
    }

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

    public String getCloneId() {
        return this.cloneId;
    }

    /**
     * Sizes the view from containerHeight (a percentage of the reference heightReference names);
     * widgets with a container height do it, others have nothing to size.
     */
    protected void applyContainerHeight() {
    }

    /** Runs the callback stored under the key with the widget on the VM thread (message 1). */
    public void invokeAction(String key) {
        ScriptCallback.post(super.getTable(key), this);
    }

    /** After the view is built: touch handling when the script gave touch callbacks. */
    protected void setWidgetEvents() {
        if (super.getTable("onTouchStart") != LuaNil.nil || super.getTable("onTouchMove") != LuaNil.nil
                || super.getTable("onTouchEnd") != LuaNil.nil) {
            setTouchListener();
        }
    }

    /** Puts the widget's touch listener on its view; widgets that report touches override it. */
    public void setTouchListener() {
    }

    /**
     * Reports a touch on the widget's view to onTouchStart, onTouchMove or onTouchEnd with the
     * widget and the point in dp; its failure is logged.
     */
    public void handleDragEvent(android.view.MotionEvent event) {
        String key;
        switch (event.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                key = "onTouchStart";
                break;
            case android.view.MotionEvent.ACTION_MOVE:
                key = "onTouchMove";
                break;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
                key = "onTouchEnd";
                break;
            default:
                return;
        }
        Object callback = super.getTable(key);
        if (callback instanceof Function) {
            float density = this.widgetView != null ? this.widgetView.getResources().getDisplayMetrics().density : 1f;
            try {
                ((Function) callback).execute(new Object[] {this, Double.valueOf(event.getX() / density),
                        Double.valueOf(event.getY() / density)});
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "LuaWidget", Log.getStackTraceString(e));
            }
        }
    }

    /** The previous touch's widget as it stands now: null once it has been cleaned up. */
    public LuaWidget resolvePrevWidget(LuaWidget previous) {
        return previous != null && previous.widgetState == KONY_WIDGET_RESTORE ? previous : null;
    }

    /** An animation of the view ended: the view keeps its final layout, not the animation's frame. */
    public void finishAnimation() {
        if (this.widgetView != null) {
            this.widgetView.clearAnimation();
            this.widgetView.requestLayout();
        }
    }

    /**
     * Runs an animation definition on the widget (the script's animate: a table of steps keyed by
     * their per cent, 0 to 100, each with the properties to reach there) with its config
     * (duration, delay, fill mode, direction, iteration count) and callbacks (animation start,
     * end, iteration end). The steps are read here, so a definition without its 100 per cent step
     * is the caller's error; the animation runs on the UI thread: a widget under a flex container
     * animates its flex properties (WidgetAnimator), any other its view (CSSViewAnimations).
     */
    public void setAnimation(Object animation, Object config, Object callback) {
        final Object steps = app.layout.AnimationHelper.parseAnimationStepsValue(animation == null ? LuaNil.nil : animation);
        if (steps == null) {
            return;
        }
        final Object timing = config instanceof LuaTable ? config : LuaNil.nil;
        final Object events = callback instanceof LuaTable ? callback : LuaNil.nil;
        com.solvavo.android.KonyMain.runOnMainThread(() -> {
            app.layout.AnimationBase animator = isParentTypeFlex() ? new app.layout.WidgetAnimator(this)
                    : new app.layout.CSSViewAnimations(this);
            animator.onAnimationStart((android.util.SparseArray) steps, true, timing, events);
        });
    }

    /**
     * Plays a view animation on the widget now (a form animating its widget): params names it
     * (animid: a transition type of AnimationHelper.createAnimation, or an anim or animator
     * resource), gives its duration and delay in seconds and the script's callbacks; listener
     * hears its end.
     */
    public void setAnimationNow(LuaTable params, runtime.AnimationListener listener) {
        View view = getWidget();
        if (view == null) {
            return;
        }
        Object id = params.getTable("animid");
        Object duration = app.layout.LuaValues.convert(params.getTable(ATTR_WIDGET_ANIM_DURATION), 1);
        Object delay = app.layout.LuaValues.convert(params.getTable(ATTR_WIDGET_ANIM_DELAY), 1);
        android.animation.AnimatorSet animator = id instanceof String ? app.layout.AnimationHelper.loadAnimator((String) id) : null;
        if (animator != null) {
            animator.setTarget(view);
            if (duration != null) {
                animator.setDuration((long) (1000 * (Double) duration));
            }
            if (delay != null) {
                animator.setStartDelay((long) (1000 * (Double) delay));
            }
            animator.addListener(new WidgetAnimatorListener(this, listener, params));
            animator.start();
            return;
        }
        android.view.animation.Animation animation = id instanceof String ? app.layout.AnimationHelper.loadAnimation((String) id)
                : app.layout.AnimationHelper.createAnimation(id instanceof Number ? ((Number) id).intValue() : 0, false);
        if (animation == null) {
            return;
        }
        if (duration != null) {
            animation.setDuration((long) (1000 * (Double) duration));
        }
        if (delay != null) {
            animation.setStartOffset((long) (1000 * (Double) delay));
        }
        animation.setAnimationListener(new WidgetAnimationListener(this, listener, params));
        view.startAnimation(animation);
    }

    /** Called when an animation of the widget ended; widgets that redraw after one override it. */
    public void onWidgetAnimationEnd() {
    }

    /** Whether a style property (a DimensionValue property code, 29 to 34) is set on the widget, as animations set them. */
    public boolean isAnimated(int property) {
        String[] keys = {ATTR_WIDGET_BACKGROUND_COLOR, ATTR_WIDGET_ANCHOR_POINT, ATTR_WIDGET_GRADIENT_BORDER,
                ATTR_WIDGET_BORDER_WIDTH, ATTR_WIDGET_BORDER_COLOR, ATTR_WIDGET_CORNER_RADIUS};
        return property >= 29 && property <= 34 && super.getTable(keys[property - 29]) != LuaNil.nil;
    }

    /** Whether the widget's children's events also reach the widget's parent. */
    public boolean canPropagateChildrenToParent() {
        return true;
    }

    /** A widget that cannot be cloned gives null. */
    public LuaWidget createClone() {
        return null;
    }

    /** Takes the state a clone shares with its original (the table entries come with the copy constructor). */
    public void copyProperties(LuaWidget source) {
        this.widgetSkin = source.widgetSkin;
        this.isLayoutSwaped = source.isLayoutSwaped;
        this.retainFlexPositionProperties = source.retainFlexPositionProperties;
        this.retainContentAlignment = source.retainContentAlignment;
        this.containerHeight = source.containerHeight;
        this.heightReference = source.heightReference;
        this.enableHapticFeedback = source.enableHapticFeedback;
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
