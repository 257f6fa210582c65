/*
 * Runs on the UI thread after a set ends, carrying the index of the next set. It acts only when
 * that index equals the number of sets, meaning the whole sequence has finished. With more than
 * one iteration left, it restarts the sequence, choosing interpolators and the starting set by
 * direction and by the parity of the remaining count, then decrements the count. With exactly one
 * iteration left, it applies the fill mode, restores the layout and fires the iteration-end and
 * end events. At any other index it does nothing.
 */
package app.layout;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class FlipStepRunnable implements Runnable {

  private int index;
  private FlipAnimationListener listener;
  private boolean reverse;
  
  FlipStepRunnable(FlipAnimationListener listener, int index, boolean rev) {
    this.listener = listener;
    this.index = index;
    this.reverse = rev;
  }

  @Override
  public final void run() {
    // run this on UI thread
    if(this.index == this.listener.animationSets.size() && this.listener.outer.iterationCount > 1) {
      // For direction 2, an even remaining count selects forward interpolators and a restart from
      // the first set, and an odd count selects reverse interpolators and a restart from the last
      // set. Example with count 3: the odd count restarts from the last set in reverse and the
      // count becomes 2. The even count then restarts from set 0 forward and the count becomes 1,
      // and the next completion takes the final branch.
      if(this.listener.outer.direction == 2) {
        // swap the interpolators of every animation set depending on the iteration's parity
        for(int len = 0; len < this.listener.animationSets.size(); len++) {
          // Each value must be an AnimationSet whose animations are CSSAnimation, or the casts
          // throw ClassCastException.
          AnimationSet as = (AnimationSet) this.listener.animationSets.valueAt(len);
          if(this.listener.outer.iterationCount % 2 == 0) {
            for(Animation a : as.getAnimations()) {
              a.setInterpolator(((CSSAnimation) a).getForwardInterpolator());
            }
          } else {
            for(Animation a : as.getAnimations()) {
              a.setInterpolator(((CSSAnimation) a).getReverseInterpolator());
            }
          }
        }
        if(this.listener.outer.iterationCount % 2 == 0) {
          this.listener.outer.startAnimationSet(this.listener.view, this.listener.animationSets, 0, this.reverse);
        } else {
          this.listener.outer.startAnimationSet(this.listener.view, this.listener.animationSets, (this.listener.animationSets.size() - 1),
              this.reverse);
        }
      } else if(this.listener.outer.direction == 3) {
        // swap the interpolators of every animation set depending on the iteration's parity
        for(int len = 0; len < this.listener.animationSets.size(); len++) {
          AnimationSet as = (AnimationSet) this.listener.animationSets.valueAt(len);
          if(this.listener.outer.iterationCount % 2 == 0) {
            for(Animation a : as.getAnimations()) {
              a.setInterpolator(((CSSAnimation) a).getReverseInterpolator());
            }
          } else {
            for(Animation a : as.getAnimations()) {
              a.setInterpolator(((CSSAnimation) a).getForwardInterpolator());
            }
          }
        }
        // Direction 3 mirrors direction 2. An even count restarts from the last set and an odd
        // count from the first, with reverse and forward interpolators set to match.
        if(this.listener.outer.iterationCount % 2 == 0) {
          this.listener.outer.startAnimationSet(this.listener.view, this.listener.animationSets, (this.listener.animationSets.size() - 1),
              this.reverse);
        } else {
          this.listener.outer.startAnimationSet(this.listener.view, this.listener.animationSets, 0, this.reverse);
        }
      } else {
        // Any other direction restarts from the first set with the listener's own reverse flag and
        // leaves the interpolators unchanged.
        this.listener.outer.startAnimationSet(this.listener.view, this.listener.animationSets, 0, this.listener.reverse);
      }
      // Decremented only after the restart has been scheduled. Reaching 1 sends the next completed
      // pass into the final branch.
      this.listener.outer.iterationCount--;
      CSSViewAnimations.fireIterationEndEvent(this.listener.outer);
    } else if(this.index == this.listener.animationSets.size() && this.listener.outer.iterationCount == 1) {
      // last iteration finished
      if(this.listener.outer.fillMode == 1) {
        // Fill mode 1 applies the edge keyframe with argument 1 and mode 3 resets the layout.
        // Modes 0 and 2 apply the edge keyframe with argument 0, and any other mode leaves the
        // view as it is.
        CSSViewAnimations.applyEdgeKeyframe(this.listener.outer, this.listener.outer.keyframes, 1);
      } else if(this.listener.outer.fillMode == 3) {
        this.listener.outer.resetLayout();
      } else if(this.listener.outer.fillMode == 0 || this.listener.outer.fillMode == 2) {
        CSSViewAnimations.applyEdgeKeyframe(this.listener.outer, this.listener.outer.keyframes, 0);
      }
      CSSViewAnimations.restoreOversizedLayout(this.listener.outer);
      CSSViewAnimations.fireIterationEndEvent(this.listener.outer);
      CSSViewAnimations.fireEndEvent(this.listener.outer);
      // The count drops to 0, so a later run with this index matches neither branch and does
      // nothing.
      this.listener.outer.iterationCount--;
    }
  }
  
}
