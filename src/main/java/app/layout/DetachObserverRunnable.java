/*
 * Deferred cleanup posted by GlobalLayoutListener: it recomputes the container layout, unregisters
 * the container's global-layout listener and clears layoutPending.
 */
package app.layout;

final class DetachObserverRunnable implements Runnable {
        private GlobalLayoutListener owner;

        DetachObserverRunnable(GlobalLayoutListener globalLayoutListener) {
            this.owner = globalLayoutListener;
        }

        @Override
        public final void run() {
            this.owner.container.layoutHelper.updateLayout();
            // isAlive is checked first because removing a listener through a dead ViewTreeObserver
            // throws IllegalStateException.
            if (this.owner.container.observedView != null && this.owner.container.observedView.getViewTreeObserver().isAlive())
                this.owner.container.observedView.getViewTreeObserver().removeOnGlobalLayoutListener(this.owner.container.globalLayoutListener);
            this.owner.container.layoutPending = false;
        }
    }
