package app.layout;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Hears the child widgets of a bound segment or collection row: a change the user made to a
 * widget's data (written back into the row's data), and each property the row's data sets on a
 * widget type (reset from the template before the next bind).
 */
public interface ItemListener {
    void onWidgetDataChanged(LuaWidget widget, SegDataChangeEvent event, LuaTable properties);

    void onVisibleAttribute(LuaWidget.SegUIWidgetType widgetType, String attribute);
}
