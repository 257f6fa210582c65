/*
 * Builds and shows an Android toast from a script property table, either as plain text or as a
 * custom view created from a template container. The constructor and setTable store each raw value
 * in the widget's own table and keep a typed copy in fields, so the two stay in step. show()
 * either sends text through showNativeToast or creates a template instance, fills its children
 * from data through widgetDataMap, and passes the view to ToastHelper. Offsets come from
 * alignConfig and are recalculated by updateLayoutMetrics just before each toast is positioned.
 * setTemplate changes templates by detaching the old one, rebuilding the widget id set and
 * attaching the new one.
 */
package com.solvavo.api.ui;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.layout.AnimatedLayout;
import app.layout.I18nManager;
import app.layout.LuaValues;
import app.layout.MvcUtils;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;

/**
 * The low-level object that represents an Native Toast.
 */
public final class ToastWidget extends LuaWidget {
    /**
     * Never null, because every assignment coerces with an empty-string default.
     */
    private String text;
    /**
     * Holds Toast.LENGTH_LONG only when the script value is exactly 1; any other number, such as 0
     * or 2, gives Toast.LENGTH_SHORT.
     */
    private int duration;
    private int gravity;
    /**
     * Offsets are in pixels and are recalculated from alignConfig each time a toast is shown, so
     * values stored between shows do not persist.
     */
    private int offsetX;
    private int offsetY;
    private boolean showOnlyInForeground;
    /**
     * Maps ids of template widgets to keys in the data table.
     */
    private LuaTable widgetDataMap;
    private ContainerWidget template;
    private LuaTable data;
    /**
     * Ids of every widget in the current template; show() walks this set to fill a new instance.
     */
    private LinkedHashSet<String> widgetIds;
    /**
     * Scratch slot reused by the constructor and updateLayoutMetrics for whichever property is
     * being read.
     */
    private Object value;
    /**
     * Height excludes the status bar and is used as the parent height of a templated view.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Concatenation of the shown content, duration, gravity, offsets and foreground flag, also
     * stored under automationProperty.
     */
    private String automationProperty;
    private ToastHelper toastRenderer;

    /**
     * Constructs a toastWidget with the specified gdt.
     * @param gdt the table from which to load properties into the toast
     */
    public ToastWidget(final com.solvavo.vm.LuaTable gdt) {
        // The capacity of the property table follows the number of entries in gdt.
        super(0, (gdt != null) ? gdt.map.size() : 0, 1.0F, true);
        this.screenHeight = 0;
        this.screenWidth = 0;
        this.text = "";
        this.duration = 0;
        this.gravity = Gravity.CENTER;
        this.offsetX = 0;
        this.offsetY = 0;
        this.showOnlyInForeground = false;
        this.widgetDataMap = null;
        this.template = null;
        this.data = null;
        this.widgetIds = null;
        this.value = null;
        this.automationProperty = null;
        // A property is applied only when it is present. The raw value is stored before coercion,
        // so reading it back returns what the script passed.
        if ((this.value = gdt.getTable("text")) != LuaNil.nil) {
            super.setTable("text", this.value);
            this.text = LuaValues.coerce(this.value, 2, "").toString();
        }
        if ((this.value = gdt.getTable("duration")) != LuaNil.nil) {
            super.setTable("duration", this.value);
            // Coerced to a Double with a default of 0, so a missing or non-numeric value ends up
            // as LENGTH_SHORT.
            this.value = LuaValues.coerce(this.value, 1, 0);
            this.duration = (((Double) this.value).doubleValue() == 1) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        }
        if ((this.value = gdt.getTable("alignConfig")) != LuaNil.nil) {
            super.setTable("alignConfig", this.value);
            if (this.value instanceof com.solvavo.vm.LuaTable) {
                // Only gravity is read here, with Gravity.CENTER (17) as the default; the x and y
                // offsets are resolved at show time.
                this.gravity = ((Double) LuaValues.coerce(((com.solvavo.vm.LuaTable)this.value).getTable("gravity"), 1,
                		Double.valueOf(Gravity.CENTER))).intValue();
            } else {
                // An alignConfig that is not a table gives a centred toast with no offsets.
                this.gravity = Gravity.CENTER;
                this.offsetX = 0;
                this.offsetY = 0;
            }
        }
        if ((this.value = gdt.getTable("template")) != LuaNil.nil) {
            if (this.value instanceof String) {
                // A string template is resolved to an object first, and the resolved value is the
                // one that gets stored.
                this.value = MvcUtils.initSubViewController(this.value);
            }
            super.setTable("template", this.value);
            // The template field is still null at this point, so no previous template is detached.
            this.setTemplate(this.value, this.template);
        }
        if ((this.value = gdt.getTable("widgetDataMap")) != LuaNil.nil) {
            super.setTable("widgetDataMap", this.value);
            this.widgetDataMap = (com.solvavo.vm.LuaTable) this.value;
        }
        if ((this.value = gdt.getTable("data")) != LuaNil.nil) {
            super.setTable("data", this.value);
            this.data = (com.solvavo.vm.LuaTable) this.value;
        }
        if ((this.value = gdt.getTable("showOnlyInForeground")) != LuaNil.nil) {
            super.setTable("showOnlyInForeground", this.value);
            // toBoolean may return null; the flag then keeps its false default.
            this.value = LuaValues.toBoolean(this.value);
            if (this.value != null) {
                this.showOnlyInForeground = (boolean)this.value;
            }
        }
        // One renderer is created per widget and reused by every show.
        this.toastRenderer = new ToastHelper(KonyMain.getAppContext());
    }

    /**
     * Set the template associated with this toast.
     * @param value the template to be associated
     * @param currentTemplate the current template used
     */
    private void setTemplate(Object value, ContainerWidget currentTemplate) {
        // A value that is not a ContainerWidget is ignored, and the current template is kept.
        if (value instanceof ContainerWidget) {
            final ContainerWidget template = (ContainerWidget) value;
            // Setting the same template again returns early, so it is not detached and reattached.
            if (template == currentTemplate) {
                return;
            }
            if (currentTemplate != null) {
                KonyMain.getTemplateManager().detachTemplate(this, currentTemplate);
            }
            this.template = template;
            // The set is cleared before collecting, so ids from the previous template cannot leak
            // into the new one.
            if (this.widgetIds != null) {
                this.widgetIds.clear();
            }
            collectWidgetIds(this.template);
            KonyMain.getTemplateManager().attachTemplate(this, template);
        }
    }

    /**
     * Now show the toast with the text.
     * @param service unused flag
     * @param duration the toast duration
     * @param text the text to show; nothing is shown when it is blank
     */
    private void showNativeToast(boolean service, int duration, String text) {
        // Blank or whitespace-only text shows nothing and leaves automationProperty unchanged.
        if (!text.trim().isEmpty()) {
            updateLayoutMetrics();
            // Example: text "Hi", LENGTH_SHORT (0), gravity 17, offsets 0 and 0, flag false gives
            // "Hi01700false".
            this.automationProperty = text + duration + this.gravity + this.offsetX + this.offsetY + this.showOnlyInForeground;
            super.setTable("automationProperty", this.automationProperty);
            this.toastRenderer.makeText(text, duration);
            this.toastRenderer.setPosition(this.gravity, this.offsetX, this.offsetY);
            this.toastRenderer.show();
        }
    }

    /**
     * Show a {@code ToastWidget}.
     */
    public void show() {
        // When the flag is set, the toast is shown only if appState equals 1; otherwise it is
        // always shown.
        final boolean checkForeground = this.showOnlyInForeground ? KonyMain.appState == 1: true;
        if (checkForeground) {
            // Without an activity context, the plain text toast is used even when a template
            // exists.
            if (KonyMain.getActContext() != null) {
                final Object templateValue = super.getTable("template");
                // The template is read from the stored table, not the field, so a template value
                // that was never turned into a ContainerWidget falls back to plain text.
                if (!(templateValue instanceof ContainerWidget)) {
                    this.showNativeToast(true, this.duration, this.text);
                    return;
                }
                final int duration = this.duration;
                final com.solvavo.vm.LuaTable dataPopulate = this.data;
                updateLayoutMetrics();
                // A fresh instance is created on each show, so data is written into the copy
                // rather than the template.
                LuaWidget widget = ((ContainerWidget) templateValue).createInstance(null);
                // Without data, the instance is shown with its template defaults.
                if (dataPopulate != null) {
                    final ContainerWidget segment = (ContainerWidget) widget;
                    final java.util.Hashtable map = dataPopulate.map;
                    if (this.widgetDataMap != null) {
                        final java.util.Hashtable widgetMap = this.widgetDataMap.map;
                        for (final String widgetId : this.widgetIds) {
                            // Ids are looked up on the instance, and entries that are not widgets
                            // are skipped.
                            final Object object = segment.getTable(widgetId);
                            if (object != null && object != LuaNil.nil && object instanceof LuaWidget) {
                                final LuaWidget widgetObj = (LuaWidget) object;
                                final String widgetType = widgetObj.getType();
                                // Only these display types receive data; containers and other
                                // types pass through untouched.
                                switch (widgetType.intern()) {
                                    case "Label":
                                    case "Link":
                                    case "RichText":
                                    case "Button":
                                    case "Image":
                                    case "Image2":
                                        // Widgets with no entry in widgetDataMap keep their
                                        // template values.
                                        final Object dataKey = widgetMap.get(widgetId);
                                        if (dataKey != null) {
                                            final Object data = map.get(dataKey);
                                            if (data != null && data != LuaNil.nil) {
                                                // A table copies each of its properties onto the
                                                // widget; any other value is set on the property
                                                // named by getWidgetDefaultProperty.
                                                if (data instanceof LuaTable) {
                                                    ToastWidget.copyProperties(widgetObj, (com.solvavo.vm.LuaTable) data);
                                                } else {
                                                    widgetObj.setTable(widgetObj.getWidgetDefaultProperty(), data);
                                                }
                                                // Visibility changes only for widgets that are
                                                // currently visible: an empty string hides non-input
                                                // widgets, and anything else shows them.
                                                if (((boolean) (widgetObj.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)))) {
                                                    if (!data.equals("") || widgetObj.isInputWidget()) {
                                                        widgetObj.setVisibility(true);
                                                    } else {
                                                        widgetObj.setVisibility(false);
                                                    }
                                                }
                                            } else {
                                                new LuaTable();
                                                // Data that is missing or nil hides the mapped
                                                // widget unless it is a container.
                                                if (!(widgetObj instanceof ContainerWidget)) {
                                                    widgetObj.setVisibility(false);
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // A data entry keyed by the root container's own id, if it is a table, is
                    // copied onto the root itself.
                    final Object data = map.get((String) segment.getTable(LuaWidget.ATTR_WIDGET_ID));
                    if (data instanceof LuaTable){
                        ToastWidget.copyProperties(segment, (com.solvavo.vm.LuaTable ) data);
                    }
                }
                final View view = widget.getWidget();
                // A root of type AnimatedLayout is switched to toast mode and sized against the
                // screen height minus the status bar.
                if (view instanceof AnimatedLayout) {
                    final AnimatedLayout layout = (AnimatedLayout) view;
                    layout.setToastMode(true);
                    layout.setParentHeight(this.screenHeight);
                }
                // Uses the same format as the text path, with the template's string form in place
                // of the text.
                this.automationProperty = templateValue.toString() + duration + this.gravity + this.offsetX + this.offsetY + this.showOnlyInForeground;
                super.setTable("automationProperty", this.automationProperty);
                // The duration was captured before the instance was populated.
                this.toastRenderer.setCustomView(view, duration);
                this.toastRenderer.setPosition(this.gravity, this.offsetX, this.offsetY);
                this.toastRenderer.show();
            } else {
                this.showNativeToast(true, this.duration, this.text);
            }
        }
    }

    /**
     * Update the screen metrics and determine the offsets of the toast message.
     */
    private void updateLayoutMetrics() {
        DisplayMetrics displayMetrics;
        if (KonyMain.getActContext() != null) {
            displayMetrics = new DisplayMetrics();
            KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.screenWidth = displayMetrics.widthPixels;
            displayMetrics = new DisplayMetrics();
            KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The status bar height is subtracted so layouts are sized to the area below it.
            this.screenHeight = displayMetrics.heightPixels - KonyMain.statusBarHeight;
            this.value = super.getTable("alignConfig");
            // Offsets are recalculated only when alignConfig is a table; otherwise they keep the
            // zeros set by the constructor or by setTable.
            if (this.value != LuaNil.nil && this.value instanceof LuaTable) {
                // x and y are parsed as dimensions and converted to pixels against the screen
                // width and height, or against 100 when the size is -1.
                this.offsetX = (int)AnimatedLayout.Dimens.toPixels(AnimatedLayout.Dimens.parse(((LuaTable)this.value).getTable("x")), 805306368L, (this.screenWidth != -1) ? this.screenWidth : 100);
                this.offsetY = (int)AnimatedLayout.Dimens.toPixels(AnimatedLayout.Dimens.parse(((LuaTable)this.value).getTable("y")), 805306368L, (this.screenHeight != -1) ? this.screenHeight : 100);
            }
        } else {
            // With no activity, the offsets reset to zero but gravity is kept.
            this.offsetX = 0;
            this.offsetY = 0;
        }
    }

    /** @see com.solvavo.api.ui.LuaWidget#setTable(java.lang.Object, java.lang.Object) */
    @Override
    public void setTable(Object key, Object val) {
        // The raw value is always stored first; keys not matched below are only stored.
        super.setTable(key, val);
        // The key is interned so the == comparisons against string literals match.
        final String name = ((String) key).intern();
        if (name == "text") {
            this.text = LuaValues.coerce(val, 2, "").toString();
        } else if (name == "duration") {
            this.duration = (((Double) LuaValues.coerce(val, 1, 0)).doubleValue() == 1) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        } else if (name == "alignConfig") {
            // Any new alignConfig first resets to centred with no offsets, so a non-table value
            // removes earlier alignment.
            this.gravity = Gravity.CENTER;
            this.offsetX = 0;
            this.offsetY = 0;
            if (val != LuaNil.nil && val instanceof LuaTable) {
                this.gravity = ((Double) LuaValues.coerce(((com.solvavo.vm.LuaTable)val).getTable("gravity"), 1,
                		Double.valueOf(Gravity.CENTER))).intValue();
            }
        } else if (name == "template") {
            if (val instanceof String) {
                val = MvcUtils.initSubViewController(val);
            }
            this.setTemplate(val, this.template);
        } else if (name == "widgetDataMap") {
            // widgetDataMap is cleared by either null or nil, while data below is cleared only by
            // nil.
            if (val == null || val == LuaNil.nil) {
                this.widgetDataMap = null;
            } else {
                this.widgetDataMap = (com.solvavo.vm.LuaTable) val;
            }
        } else if (name == "data") {
            if (val == LuaNil.nil) {
                this.data = null;
            } else {
                this.data = (com.solvavo.vm.LuaTable) val;
            }
        } else if (name == "showOnlyInForeground") {
            // Uses the same null handling as the constructor: an unconvertible value leaves the
            // flag unchanged.
            val = LuaValues.toBoolean(val);
            if (val != null) {
                this.showOnlyInForeground = (boolean)val;
            }
        }
    }

    /**
     * Construct the collection of widget IDs for this {@code ToastWidget}.
     * @param segment the {@code ContainerWidget}
     */
    private void collectWidgetIds(ContainerWidget segment) {
        // The set is reused and cleared by setTemplate, so ids from a previous template never
        // remain. Insertion order keeps children before their containers.
        if (this.widgetIds == null) {
            this.widgetIds = new LinkedHashSet<String>();
        }
        if (segment == null) {
            return;
        }
        // Nested containers are walked before each child's own id is added, so inner ids come
        // before those of their containers.
        final ArrayList<LuaWidget> children = segment.children;
        final int childrenCount = segment.children.size();
        for (int i = 0; i < childrenCount; i++) {
            final LuaWidget widget = children.get(i);
            if (widget instanceof ContainerWidget) {
                collectWidgetIds((ContainerWidget) widget);
            }
            // Each child is marked through setSegUIWidgetType as it is visited.
            widget.setSegUIWidgetType();
            this.widgetIds.add((widget.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        }
        // The container's own id is added last, so the root template id ends up at the end of the
        // set.
        this.widgetIds.add((segment.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
    }

    /**
     * Set the property of a table from another table.
     * @param dest the table whose properties are to be set
     * @param source the source table
     */
    private static void copyProperties(final com.solvavo.vm.LuaTable dest, final com.solvavo.vm.LuaTable source) {
        Object value;
        // Keys are cast to String and interned so they can be compared by reference with the
        // attribute constants.
        for (final Enumeration e = source.map.keys(); e.hasMoreElements();) {
            final String key = ((String) e.nextElement()).intern();
            // Both visibility keys write to the isVisible attribute, so either spelling works in
            // data.
            if (key == ATTR_WIDGET_VISIBLE || key == ATTR_WIDGET_ISVISIBLE) {
                dest.setTable(ATTR_WIDGET_ISVISIBLE, source.getTable(key));
            } else if (key == ATTR_WIDGET_ENABLE) {
                dest.setTable(ATTR_WIDGET_SET_ENABLED, source.getTable(key));
            } else if (key == ATTR_WIDGET_Label_I18NKEY) {
                dest.setTable(ATTR_WIDGET_LABEL,
                    I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{source.getTable(key)}));
            } else {
                value = source.getTable(key);
                // A JSNull is turned into a Java null before it is set.
                if (value == JSNull.jsNull) {
                    dest.setTable(key, null);
                } else {
                    dest.setTable(key, value);
                }
            }
        }
    }

    /**
     * Size, focus, weight and orientation calls are ignored because the toast is not laid out
     * inside a parent.
     */
    @Override
    public void setHeight(int height) {
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void setWeight() {
    }

    @Override
    public void handleOrientationChange(int orientation) {
    }

    /**
     * This type name is what identifies the widget as a toast to callers of getType.
     */
    @Override
    public String getType() {
        return "Toast";
    }

    /**
     * Identity, parent and child queries return null because the toast has no place in a widget
     * tree.
     */
    @Override
    public String getID() {
        return null;
    }

    @Override
    public LuaWidget getParent() {
        return null;
    }

    @Override
    public void setFontColor(Object[] rgb) {
    }

    /**
     * The toast reports no width of its own.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public Hashtable getProperties() {
        return null;
    }

    @Override
    public void setVisibility(boolean visible) {
    }

    @Override
    public LuaWidget getChildWidget(String widgetId) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
    }

    /**
     * Returns null because the view is created only inside show(), once per toast.
     */
    @Override
    public View getWidget() {
        return null;
    }

    /**
     * Properties are not exposed through this accessor; they are read with getTable.
     */
    @Override
    public Object getProperty(String propertyName) {
        return null;
    }
}
