/*
 * Applies the container layout just before drawing and then carries out any queued scroll request.
 * The request is picked by pendingAction and uses the pendingX/pendingY, pendingTarget and
 * pendingAnimate fields.
 */
package app.layout;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;

final class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
        private AnimatedLayout container;

        PreDrawLayoutListener(AnimatedLayout animatedLayout) {
            this.container = animatedLayout;
        }

        @Override
        public final boolean onPreDraw() {
            // hasLayoutChanged is read before applyLayout so the apply step knows whether the
            // bounds moved.
            boolean changed = container.hasLayoutChanged();
            container.applyLayout(changed);
            // layoutReady is false while the move runs and is set back to true once it finishes.
            container.layoutReady = false;
            // pendingAction 1 moves to the start, 2 to the end, 3 to a target, and 4 to an x/y
            // position.
            if (container.pendingAction == 1) {
                container.moveToStart(container.pendingActionFlag);
            } else {
                if (container.pendingAction == 2) {
                    container.moveToEnd(container.pendingActionFlag);
                } else if (container.pendingAction == 3) {
                    container.moveToTarget(container.pendingTarget, container.pendingAnimate);
                } else if (container.pendingAction == 4) {
                    container.moveToPosition(container.pendingX, container.pendingY, container.pendingAnimate);
                } else if (container.layoutDirection != 1 && container.layoutDirection != 3) {
                    container.moveToStart(container.pendingActionFlag);
                }
            }
            container.layoutReady = true;
            ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
            // The listener is kept only when both KonyMain.keepPreDrawListeners and keepPreDrawListener are true;
            // otherwise it removes itself.
            if (!KonyMain.keepPreDrawListeners || !container.keepPreDrawListener) {
                viewTreeObserver.removeOnPreDrawListener(this);
                // onPreDrawFinished runs only in the branch where the listener removes itself.
                container.onPreDrawFinished(0);
            }
            // Returning true lets the current draw go ahead.
            return true;
        }
    }
