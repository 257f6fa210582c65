package app.layout;

import android.util.SparseArray;
import android.view.animation.AnimationSet;

/**
 * Starts the animation sets of a CSSViewAnimations after its delay: the reverse directions (1, 3)
 * play from the last set down with the forward listener, the others from the first set up.
 */
final class StartAnimationRunnable implements Runnable {
    private final CSSViewAnimations animations;
    private final SparseArray<AnimationSet> animationSets;

    StartAnimationRunnable(CSSViewAnimations animations, SparseArray<AnimationSet> animationSets) {
        this.animations = animations;
        this.animationSets = animationSets;
    }

    @Override
    public final void run() {
        if (this.animations.direction == 1 || this.animations.direction == 3) {
            this.animations.startAnimationSet(this.animations.animatedView, this.animationSets, this.animationSets.size() - 1, true);
        } else {
            this.animations.startAnimationSet(this.animations.animatedView, this.animationSets, 0, false);
        }
    }
}
