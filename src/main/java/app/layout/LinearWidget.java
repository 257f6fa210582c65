package app.layout;

import com.solvavo.vm.LuaTable;

/**
 * The segment of view type 1 (WidgetFactory): its rows are laid out one below the other.
 */
public final class LinearWidget extends LuaRecyclerSegUI {
    public LinearWidget(LuaTable properties, long handle) {
        super(properties, handle);
    }

    public LinearWidget(LuaTable properties, LuaTable container, LuaTable widget, long handle) {
        super(properties, container, widget, handle);
    }
}
