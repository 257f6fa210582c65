/*
 * Posted task that invalidates the container and redraws the widget stored at its index.
 */
package app.layout;

final class IndexedRedrawRunnable implements Runnable {
        private AnimatedLayout container;
        private com.solvavo.api.ui.LuaWidget target;
        private int index;

        IndexedRedrawRunnable(AnimatedLayout animatedLayout, com.solvavo.api.ui.LuaWidget widget, int position) {
            this.container = animatedLayout;
            this.target = widget;
            this.index = position;
        }

        @Override
        public final void run() {
            // With a null widget the task does nothing at all, so neither the invalidate nor the
            // redraw happens.
            if (this.target != null) {
                this.container.invalidate();
                this.container.redrawWidgetAt(this.target, this.index);
            }
        }
    }
