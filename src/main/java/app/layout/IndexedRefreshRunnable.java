/*
 * Posted task that invalidates the container and then refreshes the stored widget at its index.
 * Unlike the redraw task, it passes the widget on even when it is null.
 */
package app.layout;

final class IndexedRefreshRunnable implements Runnable {
        private AnimatedLayout container;
        private com.solvavo.api.ui.LuaWidget target;
        private int index;

        IndexedRefreshRunnable(AnimatedLayout animatedLayout, com.solvavo.api.ui.LuaWidget widget, int position) {
            this.container = animatedLayout;
            this.target = widget;
            this.index = position;
        }

        @Override
        public final void run() {
            this.container.invalidate();
            this.container.refreshWidgetAt(this.target, this.index);
        }
    }
