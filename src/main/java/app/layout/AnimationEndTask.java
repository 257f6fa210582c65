/*
 * Calls onWidgetAnimationEnd on the listener reached through the owner's delayedStarter host.
 */
package app.layout;

final class AnimationEndTask implements Runnable {
    private StartListener owner;

    AnimationEndTask(StartListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.animator.widget.onWidgetAnimationEnd();
    }
}
