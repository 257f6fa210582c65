/*
 * Mutable record for one list item: its view, widget, LuaTable data, style, props and event
 * tables, row index, state flags, info and tag. SectionIndex reads rowIndex in getItemRowIndex.
 */
package app.layout;

import android.view.View;

import com.solvavo.vm.LuaTable;

public final class ItemState {
   public View itemView;
   public com.solvavo.api.ui.ContainerWidget widget;
   public LuaTable dataTable;
   public LuaTable styleTable;
   public LuaTable propsTable;
   public LuaTable eventTable;

   public int rowIndex;

   public boolean selected;
   public boolean enabled;
   public boolean visible;
   public int viewType;
   public ItemInfo widgetInfo;
   public Object tag;
}
