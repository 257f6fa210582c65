/*
 * Mutable state of one list entry: its data and Lua tables, an optional widget template, the view
 * type read by SectionedList.getItemViewType, and selection, dirty, expanded and visible flags.
 * ItemViewFactory builds a view only when visible is set.
 */
package app.layout;

import android.view.View;

import com.solvavo.vm.LuaTable;

final class ListItem {
    boolean dirty;
    Object data;
    LuaTable dataTable;
    LuaTable extraTable;
    LuaTable headerTable;
    int index;
    View itemView;
    LuaTable props;
    boolean selected;
    com.solvavo.api.ui.ContainerWidget widgetTemplate;
    int viewType;
    boolean expanded, visible;
    ItemStyle style;

    public ListItem() {
    }
}
