/*
 * Chains the animation sets of one view. When a set ends, it starts the set at the next index and
 * posts a FlipStepRunnable to the view, which acts once that index reaches the number of sets.
 * When the first set starts, it posts a RestartStepRunnable and fires the start event.
 */
package app.layout;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

final class FlipAnimationListener implements Animation.AnimationListener {

  final CSSViewAnimations outer;
  final View view;
  final SparseArray animationSets;
  final boolean reverse;
  private int index;

  FlipAnimationListener(CSSViewAnimations outer, int index, View view, SparseArray animationSets, boolean reverse) {
    this.outer = outer;
    this.index = index;
    this.view = view;
    this.animationSets = animationSets;
    this.reverse = reverse;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    // start the next animation set and schedule the follow-up step
    this.outer.startAnimationSet(this.view, this.animationSets, this.index + 1, reverse);
    // The posted step gets the opposite of this listener's reverse flag. It passes that flag on
    // when it restarts the sequence for direction 2 or 3.
    final boolean rev = !reverse;

    this.view.post(new FlipStepRunnable(this, this.index + 1, rev));
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {

  }

  @Override
  public final void onAnimationStart(Animation animation) {
    if(this.index == 0) {
      this.outer.widget.getWidget().post(new RestartStepRunnable(this));
      CSSViewAnimations.fireStartEvent(this.outer);
    }
  }

}
