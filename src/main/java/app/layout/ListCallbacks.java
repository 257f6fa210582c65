package app.layout;

import android.view.View;

/**
 * Callbacks from the list to its owner for binding header and row views and for load and change
 * events.
 */
public interface ListCallbacks {
    void bindHeaderView(View view, int i, com.solvavo.api.ui.WidgetSlot bindInfo);

    void bindRowView(View view, int i, int i2, com.solvavo.api.ui.WidgetSlot bindInfo);

    void onItemsChanged(int i, int i2);

    void onLoaded();
}
