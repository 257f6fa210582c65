package app.layout;

import com.solvavo.vm.LuaTable;

/**
 * The general segment that needs the container layout (WidgetFactory): a screen-level widget, one
 * that grows with its rows (autogrowMode), or one with a container height or height set.
 */
public final class ActionType extends LuaRecyclerSegUI {
    public ActionType(LuaTable properties, long handle) {
        super(properties, handle);
    }

    public ActionType(LuaTable properties, LuaTable container, LuaTable widget, long handle) {
        super(properties, container, widget, handle);
    }
}
