package app.layout;

import com.solvavo.api.ui.ev;

/**
 * Holds the listener for item selection.
 */
public interface SelectionCallbacks {
    public interface SelectionListener {
        void onSelect(ev item);
    }
}
