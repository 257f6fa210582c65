package app.layout;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

/**
 * Chains the animation sets of a CSSViewAnimations played backwards, with the reverse
 * interpolators: when one set ends the set below it starts, and an AnimationStepRunnable handles
 * the end of an iteration (the index below 0).
 */
final class ForwardAnimationListener implements Animation.AnimationListener {
    final CSSViewAnimations animations;
    final SparseArray animationSets;
    final View view;
    final boolean repeat;
    private final int index;

    ForwardAnimationListener(CSSViewAnimations animations, int index, SparseArray animationSets, View view, boolean repeat) {
        this.animations = animations;
        this.index = index;
        this.animationSets = animationSets;
        this.view = view;
        this.repeat = repeat;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.animations.startAnimationSet(this.view, this.animationSets, this.index - 1, this.repeat);
        this.view.post(new AnimationStepRunnable(this, this.index - 1, !this.repeat));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // The first set played starts the iteration: the start callback runs once.
        if (this.index == this.animationSets.size() - 1) {
            CSSViewAnimations.fireStartEvent(this.animations);
        }
    }
}
