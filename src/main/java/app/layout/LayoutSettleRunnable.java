/*
 * Posted task that updates the container layout again, then clears layoutPending and resets
 * layoutOffset to 0.
 */
package app.layout;

final class LayoutSettleRunnable implements Runnable {
        private GlobalLayoutListener owner;

        LayoutSettleRunnable(GlobalLayoutListener globalLayoutListener) {
            this.owner = globalLayoutListener;
        }

        @Override
        public final void run() {
            this.owner.container.layoutHelper.updateLayout();
            this.owner.container.layoutPending = false;
            this.owner.container.layoutOffset = 0;
        }
    }
