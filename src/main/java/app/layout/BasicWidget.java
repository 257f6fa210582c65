package app.layout;

import com.solvavo.vm.LuaTable;

/**
 * The general segment without a view type, container layout or set height (WidgetFactory).
 */
public final class BasicWidget extends LuaRecyclerSegUI {
    public BasicWidget(LuaTable properties, long handle) {
        super(properties, handle);
    }

    public BasicWidget(LuaTable properties, LuaTable container, LuaTable widget, long handle) {
        super(properties, container, widget, handle);
    }
}
