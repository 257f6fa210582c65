package com.solvavo.api.ui;

import android.view.View;

/**
 * A second kind of script widget showing an image source (StateImageWidget.SRC_KEY) that a
 * segment row sets to its selected or unselected state image; its data-change listener is kept
 * only while it is bound to a row (LuaRecyclerSegUI.bindRowWidgets).
 */
public interface ImageSourceWidget {
    /** The view showing the image. */
    View getImageView();
}
