/*
 * Listens to an Animator on behalf of a WidgetAnimator and turns its lifecycle events into state
 * updates and script callbacks. On start it applies the start state only in phase 0; on repeat it
 * calls the repeat function; on end it applies the saved values, posts an end notifier and calls
 * the end callback with a computed time. A callback counts as absent when it is null or the script
 * nil value.
 */
package app.layout;

import android.animation.Animator;
import android.util.Log;
import android.util.SparseArray;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class AnimationHost implements Animator.AnimatorListener {

    /**
     * Read on every event for its phase, handler, callbacks and timing fields.
     */
    final WidgetAnimator target;

    /**
     * The same array is applied at start and again at end.
     */
    private SparseArray savedArray;

    /**
     * Creates a new AnimationHost.
     *
     * @param object the animator to listen for
     * @param saved the property values applied at start and end
     */
    AnimationHost(WidgetAnimator object, SparseArray saved) {
        this.target = object;
        this.savedArray = saved;
    }

    /**
     * On phase 0, applies the start state when a handler is present and
     * invokes the start callback if one is registered.
     *
     * @param animation the Animator that started
     */
    public void onAnimationStart(Animator animation) {
        // Any phase other than 0 skips both the start state and the start callback.
        if (this.target.animationDelay != 0) {
            return;
        }

        if (this.target.handler != null) {
            WidgetAnimator.applyStartState(target, savedArray, target.startState);
        }

        if (this.target.startEvents == null || this.target.startEvents == LuaNil.nil) {
            return;
        }

        target.sendAnimationMessage(this.target.startEvents, this.target.animationDelay);
    }

    /**
     * Called when the animation repeats. Invokes the {@code repeat}
     * callback if one is registered, passing the animator as the sole
     * argument.
     */
    public void onAnimationRepeat(Animator animation) {
        if (this.target.iterationEndEvents == null || this.target.iterationEndEvents == LuaNil.nil) {
            return;
        }

        // Script exceptions are caught and logged, so a failing repeat callback never reaches the
        // animator.
        try {
            ((Function) this.target.iterationEndEvents).execute(new Object[]{this.target});
        } catch (Exception ex) {
            KonyApplication.getLogger().log(2, "CSSObjectAnimators", Log.getStackTraceString(ex));
        }
    }

    /**
     * Applies the saved values unless the animator is cleaning up, then
     * invokes the end callback with phase + duration * speed.
     */
    public void onAnimationEnd(Animator animation) {
        // While the animator is cleaning up, the saved values are not applied and no end notifier
        // is posted, but the end callback still runs.
        if (!target.cleaningUp) {
            target.applyAnimations(savedArray);

            if (this.target.handler != null) {
                // Posted rather than run inline, so the notifier runs later on the handler's
                // thread.
                this.target.handler.post(new AnimationEndNotifier(this));
            }
        }

        if (this.target.endEvents == null || this.target.endEvents == LuaNil.nil) {
            return;
        }

        // For example phase 0, duration 500 and speed 2 pass 0 + 500 * 2 = 1000.
        target.sendAnimationMessage(this.target.endEvents, this.target.animationDelay + this.target.animationDuration * this.target.iterationCount);
    }

    /**
     * Nothing is done here; the Animator also calls onAnimationEnd after a cancel, so that path
     * still applies the saved values and calls the end callback.
     */
    public void onAnimationCancel(Animator animation) {
    }
}
