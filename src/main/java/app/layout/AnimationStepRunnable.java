/*
 * Advances a multi-iteration animation when a pass through its animation sets ends. It is built
 * with the owning listener, which holds the view, the sets and the shared animation state. While
 * more than one iteration remains, it picks forward or reverse interpolators from the direction
 * and the parity of the remaining count, restarts the sets and counts one iteration down. On the
 * last iteration it applies the fill mode and fires the end events instead.
 */
package app.layout;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class AnimationStepRunnable implements Runnable {
    private ForwardAnimationListener owner;

    /**
     * Only a negative phase makes run do any work; zero or above leaves everything untouched.
     */
    private int phase;
    /**
     * Passed unchanged to startAnimationSet for directions 2 and 3; other directions pass the
     * owner's repeat flag instead.
     */
    private boolean reverse;

    AnimationStepRunnable(ForwardAnimationListener owner, int phase, boolean reverse) {
        this.owner = owner;
        this.phase = phase;
        this.reverse = reverse;
    }

    @Override
    public final void run() {
        // iterationCount lives in the owner's shared state and is decremented only after the
        // restart below, so its parity counts the iteration about to start.
        if (phase < 0 && owner.animations.iterationCount > 1) {
            // For direction 2, an odd count selects reverse interpolators and a start from the
            // last set, and an even count selects forward from the first. For example, count 3
            // runs reversed from the last index, count 2 then runs forward from index 0, and count
            // 1 then finishes.
            if (owner.animations.direction == 2) {
                for (int i = 0; i < owner.animationSets.size(); i++) {
                    AnimationSet set = (AnimationSet) owner.animationSets.valueAt(i);
                    if (owner.animations.iterationCount % 2 == 0) {
                        // Every animation inside the sets is cast to CSSAnimation, so any other
                        // Animation type here throws ClassCastException.
                        for (Animation anime : set.getAnimations()) {
                            anime.setInterpolator(((CSSAnimation) anime).getForwardInterpolator());
                        }
                    } else {
                        for (Animation anime : set.getAnimations()) {
                            anime.setInterpolator(((CSSAnimation) anime).getReverseInterpolator());
                        }
                    }
                }
                if (owner.animations.iterationCount % 2 == 0)
                    owner.animations.startAnimationSet(owner.view, owner.animationSets, 0, reverse);
                else
                    owner.animations.startAnimationSet(owner.view, owner.animationSets, owner.animationSets.size() - 1, reverse);
            } else if (owner.animations.direction == 3) {
                for (int i = 0; i < owner.animationSets.size(); i++) {
                    AnimationSet set = (AnimationSet) owner.animationSets.valueAt(i);
                    if (owner.animations.iterationCount % 2 == 0) {
                        for (Animation anime : set.getAnimations()) {
                            anime.setInterpolator(((CSSAnimation) anime).getReverseInterpolator());
                        }
                    } else {
                        for (Animation anime : set.getAnimations()) {
                            anime.setInterpolator(((CSSAnimation) anime).getForwardInterpolator());
                        }
                    }
                }

                if (owner.animations.iterationCount % 2 == 0)
                    owner.animations.startAnimationSet(owner.view, owner.animationSets, owner.animationSets.size() - 1, reverse);
                else
                    owner.animations.startAnimationSet(owner.view, owner.animationSets, 0, reverse);

            } else {
                // Any other direction restarts from the last set without touching interpolators.
                owner.animations.startAnimationSet(owner.view, owner.animationSets, owner.animationSets.size() - 1, owner.repeat);
            }
            // Because of this decrement, the count-1 branch below is reached on the next callback
            // rather than this one.
            owner.animations.iterationCount--;
            CSSViewAnimations.fireIterationEndEvent(owner.animations);
        } else if (phase < 0 && owner.animations.iterationCount == 1) {
            // Fill mode 1 applies edge keyframe 1, mode 3 resets the layout, and 0 or 2 apply edge
            // keyframe 0; any other value leaves the view where the animation left it.
            if (owner.animations.fillMode == 1) {
                CSSViewAnimations.applyEdgeKeyframe(owner.animations, owner.animations.keyframes, 1);
            } else if (owner.animations.fillMode == 3) {
                owner.animations.resetLayout();
            } else if(owner.animations.fillMode == 0 || owner.animations.fillMode == 2) {
                CSSViewAnimations.applyEdgeKeyframe(owner.animations, owner.animations.keyframes, 0);
            }
            // The last iteration fires both the end and the iteration-end events, in that order,
            // before the oversized layout is restored.
            CSSViewAnimations.fireEndEvent(owner.animations);
            CSSViewAnimations.fireIterationEndEvent(owner.animations);
            CSSViewAnimations.restoreOversizedLayout(owner.animations);
        }

    }
}
