/*
 * Deferred start that calls invokeEvents on the animator wrapper, unless its animator field has
 * become null by run time.
 */
package app.layout;

final class DelayedStarter implements Runnable {
    private WidgetAnimator widgetAnimator;

    DelayedStarter(WidgetAnimator widgetAnimator) {
        this.widgetAnimator = widgetAnimator;
    }

    @Override
    public final void run() {
        if (this.widgetAnimator.animator == null) {
            return;
        }
        this.widgetAnimator.invokeEvents();

    }
}
