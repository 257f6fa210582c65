/*
 * Runnable that, when run, calls onWidgetAnimationEnd on the widget of its host's target.
 */
package app.layout;

final class AnimationEndNotifier implements Runnable {
        private AnimationHost owner;

        AnimationEndNotifier(AnimationHost animationHost) {
            this.owner = animationHost;
        }

        @Override
        public final void run() {
            this.owner.target.widget.onWidgetAnimationEnd();
        }
    }
