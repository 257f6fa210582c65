package com.solvavo.api.ui;

import android.view.View;

/**
 * A script label as the segment binds it: a section's header or footer text goes to its text
 * property, and its view styles the section row (EventNames.bindRowWidgets).
 */
public interface TextLabelWidget {
    /** The property holding the label's text. */
    String TEXT_KEY = "text";

    /** The view showing the text. */
    View getLabelView();
}
