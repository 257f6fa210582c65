package com.solvavo.api.ui;

import android.view.View;

/**
 * A script image as a segment row binds it: when its id is the selection behavior config's image
 * identifier, its source becomes the selected or unselected state image of its row, and its view
 * goes into the row's style (LuaRecyclerSegUI.bindRowWidgets).
 */
public interface StateImageWidget {
    /** The property holding the image source. */
    String SRC_KEY = "src";

    /** The view showing the image. */
    View getImageView();
}
