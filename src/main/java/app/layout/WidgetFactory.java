package app.layout;

import runtime.ValueUtils;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Factory for creating layout widgets with the most suitable type.
 */
public final class WidgetFactory {
    private static String autogrowKey = "autogrowMode";
    private static String viewTypeKey = "viewtype";
    private static String screenLevelKey = "screenlevelwidget";

    static {
        // Some runtimes expect camel-cased property keys
        if (KonyMain.usesCamelCaseApi()) {
            viewTypeKey = "viewType";
            screenLevelKey = "screenLevelWidget";
        }
    }

    /**
     * Creates a widget from a Lua table definition.
     * Without a viewType property a general widget is instantiated,
     * otherwise the value of the property viewType determines how the widget will be created.
     *
     * @param properties  the properties table for this widget
     * @param nativHandle native handle passed on to the widget
     * @return the lua table representing this widget
     */
    public static LuaTable create(final LuaTable properties, final long nativHandle) {
        return createWidget(properties, null, null, nativHandle);
    }

    public static LuaTable create(final LuaTable properties, LuaTable container, LuaTable widget, final long nativHandle) {
        return createWidget(properties, container, widget, nativHandle);
    }

    /**
     * Check if this widget needs container layout type.
     * Returns true if any of:
     * - screenLevelWidget == true
     * - autogrowMode != -1
     */
    private static boolean needsContainerLayout(final LuaTable properties) {
        // Check 1: Screen-level widget
        Object screenLevelObj = properties.getTable(screenLevelKey);
        boolean screenLevel = screenLevelObj != null && screenLevelObj != LuaNil.nil && (Boolean) screenLevelObj;
        
        // Check 2: autogrowMode widget
        Object autogrowModeValue = properties.getTable(autogrowKey);
        int autogrowMode = -1;
        if (autogrowModeValue != LuaNil.nil) {
            Object temp = ValueUtils.getIndexed(autogrowModeValue, 1);
            if (temp != null) {
                autogrowMode = ((Double) temp).intValue();
            }
        }
        
        return screenLevel || (autogrowMode != -1);
    }

    private static LuaTable createWidget(final LuaTable properties,
                                         LuaTable container, LuaTable widget, final long nativHandle) {
        LuaWidget luaTable;
        int type;
        float containerHeight;
        long pixel;
        boolean needsContainerType = false;

        // 9221120237041090560L is the bit pattern of Double.NaN and marks an unset height
        Object valueObj = properties.getTable(viewTypeKey);
        if (valueObj != LuaNil.nil && valueObj != null) {
            type = (int) ((double) (Double) valueObj);
            
            needsContainerType = needsContainerLayout(properties);
            
            valueObj = properties.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
            // Fall back to the container's height when the widget has none
            if ((valueObj == null || valueObj == LuaNil.nil) && container != null) {
                valueObj = container.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
            }
            if (valueObj != null && valueObj != LuaNil.nil) {
                containerHeight = ((Double) valueObj).floatValue();
            } else {
                containerHeight = -1;
            }
            valueObj = properties.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);

            if (valueObj != null && valueObj != LuaNil.nil) {
                pixel = AnimatedLayout.Dimens.parse(valueObj);
            } else {
                pixel = 9221120237041090560L;
            }
        } else {
            type = 0;
            needsContainerType = needsContainerLayout(properties);
            containerHeight = -1;
            pixel = 9221120237041090560L;
        }

        if (container == null || widget == null) {
            switch (type) {
                case 1:
                    luaTable = new LinearWidget(properties, nativHandle);
                    break;
                case 2:
                    luaTable = new RelativeWidget(properties, nativHandle);
                    break;
                default:
                    // Use ActionType if container layout is needed or a height is set
                    if (needsContainerType || containerHeight != -1 || pixel != 9221120237041090560L) {
                        luaTable = new ActionType(properties, nativHandle);
                    } else {
                        luaTable = new BasicWidget(properties, nativHandle);
                    }
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    luaTable = new LinearWidget(properties, container, widget, nativHandle);
                    break;
                case 2:
                    luaTable = new RelativeWidget(properties, container, widget, nativHandle);
                    break;
                default:
                    // Use ActionType if container layout is needed or a height is set
                    if (needsContainerType || containerHeight != -1 || pixel != 9221120237041090560L) {
                        luaTable = new ActionType(properties, container, widget, nativHandle);
                    } else {
                        luaTable = new BasicWidget(properties, container, widget, nativHandle);
                    }
                    break;
            }
        }
        return luaTable;
    }
}
