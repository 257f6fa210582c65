/*
 * Holder for a one-method listener told which ContextMenuEntry was selected.
 */
package app.layout;

import com.solvavo.api.ui.ContextMenuEntry;

public interface SelectionCallbacks {
    public interface SelectionListener {
        void onSelect(ContextMenuEntry item);
    }
}
