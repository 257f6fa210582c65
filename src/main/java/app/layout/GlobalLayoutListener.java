/*
 * Reacts to global layout passes of the observed view by updating the container layout and posting
 * follow-up work 100 ms later. It does nothing unless trackGlobalLayout is on and a layoutHelper
 * exists.
 */
package app.layout;

import android.view.ViewTreeObserver;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final AnimatedLayout container;

        GlobalLayoutListener(AnimatedLayout animatedLayout) {
            this.container = animatedLayout;
        }

        @Override
        public final void onGlobalLayout() {
            if (container.trackGlobalLayout && container.layoutHelper != null) {
                // Without a view to post on, the listener only unregisters itself and skips the
                // update.
                if (container.postingView == null) {
                    if (container.observedView != null && container.observedView.getViewTreeObserver().isAlive())
                        container.observedView.getViewTreeObserver().removeOnGlobalLayoutListener(container.globalLayoutListener);
                    return;
                }
                container.layoutHelper.updateLayout();
                container.layoutOffset = container.computeLayoutOffset();
                // A non-positive offset also schedules LayoutSettleRunnable, which updates the
                // layout again and resets the offset to 0.
                if (container.layoutOffset <= 0)
                    container.postingView.postDelayed(new LayoutSettleRunnable(this), 100L);
                container.postingView.postDelayed(new DetachObserverRunnable(this), 100L);
            }
        }
    }
