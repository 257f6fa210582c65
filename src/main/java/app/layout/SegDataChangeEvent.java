package app.layout;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;

/**
 * Where a bound child widget's data lives: the row's view (its tag is the row's holder), the key
 * of the widget's entry in the row data and the row widget. value is what goes back under key.
 */
public final class SegDataChangeEvent {
    public final View rowView;
    public final Object key;
    public ContainerWidget rowWidget;
    public Object value;

    public SegDataChangeEvent(View rowView, Object key) {
        this.rowView = rowView;
        this.key = key;
    }

    /** The widget's changed data becomes the value stored back under key. */
    public void applyValue(LuaWidget widget, Object data) {
        this.value = data;
    }
}
