/*
 * On a scroll callback from the animated layout, walks the widget's XI list in order and calls
 * raiseWidgetScrollLocationOnScreen for each child widget.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class ChildScrollLocationListener implements AnimatedLayout.ScrollListener {
    private ScrollableWidget scrollableWidget;

    ChildScrollLocationListener(ScrollableWidget scrollableWidget) {
        this.scrollableWidget = scrollableWidget;
    }

    @Override
    public final void scrollWidgetsIntoView() {

        int size = this.scrollableWidget.children.size();
        for (int i = 0; i < size; i++) {
            LuaWidget luaWidget = this.scrollableWidget.children.get(i);
            this.scrollableWidget.raiseWidgetScrollLocationOnScreen(luaWidget);
        }
    }
}
