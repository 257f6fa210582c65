/*
 * Posted task that invalidates the container and refreshes a widget relative to an anchor view.
 */
package app.layout;

import android.view.View;

final class InvalidateWidgetRunnable implements Runnable {
        private AnimatedLayout container;
        private com.solvavo.api.ui.LuaWidget target;
        private View anchorView;

        InvalidateWidgetRunnable(AnimatedLayout animatedLayout, com.solvavo.api.ui.LuaWidget widget, View view) {
            this.container = animatedLayout;
            this.target = widget;
            this.anchorView = view;
        }

        @Override
        public final void run() {
            // A null widget skips both calls; the anchor view is passed on without any check.
            if (this.target != null) {
                this.container.invalidate();
                this.container.refreshWidget(this.target, this.anchorView);
            }
        }
    }
