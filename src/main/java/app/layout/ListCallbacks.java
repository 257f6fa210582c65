/*
 * Callbacks that bind header views by index and row views by index and section into a WidgetSlot,
 * report a change from a start index in a section, and signal a completed load.
 */
package app.layout;

import android.view.View;

public interface ListCallbacks {
    void bindHeaderView(View view, int index, com.solvavo.api.ui.WidgetSlot bindInfo);

    void bindRowView(View view, int index, int section, com.solvavo.api.ui.WidgetSlot bindInfo);

    void onItemsChanged(int start, int sectionIndex);

    void onLoaded();
}
