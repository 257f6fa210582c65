package com.solvavo.api.ui;

/**
 * Source of the text shown for an item.
 */
public interface TextSource {
   String getDisplayText();
}
