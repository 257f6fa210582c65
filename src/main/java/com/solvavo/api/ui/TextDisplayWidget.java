package com.solvavo.api.ui;

import android.view.View;

/**
 * A script widget showing text that the user changes (its data-change listener is kept only for
 * bound rows); the segment styles a section row by its view (EventNames.bindRowWidgets).
 */
public interface TextDisplayWidget {
    /** The view showing the text. */
    View getTextView();
}
