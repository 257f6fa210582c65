package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * The script calendar (widget type "Calendar") as the segment's search reads it: a date table
 * parsed to day, month and year.
 */
public interface DateParser {
    /** {day, month, year} of a date table, or null when the table holds no valid date. */
    int[] parseDate(LuaTable date);
}
