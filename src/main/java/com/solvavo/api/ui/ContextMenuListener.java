/*
 * Receives the ContextMenuEntry whose menu item the user clicked.
 */
package com.solvavo.api.ui;

public interface ContextMenuListener {
    void onItemClick(final ContextMenuEntry entry);
}
