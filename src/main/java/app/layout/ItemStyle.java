/*
 * Plain presentation values for one item: a background skin, a view, two label strings that start
 * null, and an enabled flag.
 */
package app.layout;

import android.view.View;

import com.solvavo.api.ui.ViewStyle;

final class ItemStyle {
    public ViewStyle background;
    public View view;
    public String label = null;
    public String subLabel = null;
    public boolean enabled;
}
