package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * The Interface WidgetDataSource.
 */
public interface WidgetDataSource {

	/**
	 * Builds the table.
	 * 
	 * @param row
	 *            the row
	 * @param flag
	 *            the flag
	 * @return the lua table
	 */
	LuaTable buildTable(ContainerWidget row, boolean flag);
}
