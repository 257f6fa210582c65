package app.layout;

import com.solvavo.vm.LuaTable;

/**
 * The segment of view type 2 (WidgetFactory): its rows are placed relative to each other.
 */
public final class RelativeWidget extends LuaRecyclerSegUI {
    public RelativeWidget(LuaTable properties, long handle) {
        super(properties, handle);
    }

    public RelativeWidget(LuaTable properties, LuaTable container, LuaTable widget, long handle) {
        super(properties, container, widget, handle);
    }
}
