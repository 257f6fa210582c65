package com.solvavo.api.ui;

/**
 * A widget a segment row keeps visible when the row's data has nothing for it; other widgets
 * without data are hidden (LuaRecyclerSegUI.bindRowWidgets).
 */
public interface DataOptionalWidget {
}
