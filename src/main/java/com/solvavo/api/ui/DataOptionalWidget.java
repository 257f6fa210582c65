package com.solvavo.api.ui;

/**
 * A widget a segment row keeps visible when the row's data has nothing for it; other widgets
 * without data are hidden (EventNames.bindRowWidgets).
 */
public interface DataOptionalWidget {
}
