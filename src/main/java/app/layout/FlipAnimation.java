package app.layout;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Reveals one view over the other by moving a clip edge; each repeat moves to the next step.
 */
public final class FlipAnimation extends Animation implements Animation.AnimationListener {

  /**
   * Front view of the current step
   */
  private ClipImageView frontView = null;

  /**
   * Back view of the current step
   */
  private ClipImageView backView = null;
  
  /**
   * View A
   */
  private ClipImageView viewA = null;
  
  /**
   * View B
   */
  private ClipImageView viewB = null;
  
  /**
   * Whether view A is currently the front view
   */
  private boolean forward = true;
  
  /**
   * Max width of the drawable
   */
  private int maxWidth;
  
  /**
   * Max height of the drawable
   */
  private int maxHeight;
  
  /**
   * Mode: -1 cycles through all steps.
   * Step: 0 vertical, 1 horizontal, 2 and 3 the same in reverse
   */
  private int mode = 0, step = 0;
  
  /**
   * Creates a <code>FlipAnimation</code>
   * @param mode the direction to flip
   * @param viewA the first view
   * @param viewB the second view
   */
  public FlipAnimation(int mode, ClipImageView viewA, ClipImageView viewB) {
    // The mode argument is ignored and cycling is always used, so the step check below never
    // changes the step.
    this.mode = -1; // -1, default behaviour: cycle through all steps
    if(this.mode != -1)
      this.step = this.mode;
    this.viewA = viewA;
    this.viewB = viewB;
    Drawable drawableA = this.viewA.getDrawable();
    Drawable drawableB = this.viewB.getDrawable();
    // Both drawables must be set; the larger intrinsic size is used so both clips cover the bigger
    // image.
    this.maxWidth = Math.max(drawableA.getIntrinsicWidth(), drawableB.getIntrinsicWidth());
    this.maxHeight = Math.max(drawableA.getIntrinsicHeight(), drawableB.getIntrinsicHeight());
    this.frontView = forward ? viewA : viewB;
    this.backView = forward ? viewB : viewA;
    this.setAnimationListener(this);
  }
  
  @Override
  protected final void applyTransformation(float interpolatedTime, Transformation t) {
    if(step == 0) { // vertical 1st step
      // At interpolatedTime 0.5 with maxHeight 200, the front shows rows 0..100 and the back shows
      // rows 100..200.
      this.frontView.setClipBounds(0, 0, maxWidth, (int) ((maxHeight * interpolatedTime)));
      this.backView.setClipBounds(0, (int) ((maxHeight * interpolatedTime)), maxWidth, maxHeight);
    } else if(step == 1) { // horizontal 1st step
      this.frontView.setClipBounds(0, 0, (int) ((maxWidth * interpolatedTime)), maxHeight);
      this.backView.setClipBounds((int) ((maxWidth * interpolatedTime)), 0, maxWidth, maxHeight);
    } else if(step == 2) { // vertical 2nd step
      // Steps 2 and 3 move the edge in the other direction, starting from the full size.
      this.frontView.setClipBounds(0, 0, maxWidth, (int) ((maxHeight * (1 - interpolatedTime))));
      this.backView.setClipBounds(0, (int) ((maxHeight * (1 - interpolatedTime))), maxWidth, maxHeight);
    } else if(step == 3) { // horizontal 2nd step
      this.frontView.setClipBounds(0, 0, (int) ((maxWidth * (1 - interpolatedTime))), maxHeight);
      this.backView.setClipBounds((int) ((maxWidth * (1 - interpolatedTime))), 0, maxWidth, maxHeight);
    }
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {
    if(mode == -1) { // default
      // alternate
      if(step == 0) { // 1st vertical
        step = 1;
        // Swapping front and back after steps 0 and 2 makes the next step keep the picture that
        // was last shown.
        forward = !forward;
      } else if(step == 1) { // horizontal  1st step
        step = 2;
      } else if(step == 2) { // 2nd step vertical
        step = 3;
        forward = !forward;
      } else if(step == 3) { // horizontal 2nd step
        step = 0;
      }
    } else {
      forward = !forward;
    }
    frontView = forward ? viewA : viewB;
    backView = forward ? viewB : viewA;
  }
  
  @Override
  public final void onAnimationEnd(Animation animation) {
    // do nothing
  }

  @Override
  public final void onAnimationStart(Animation animation) {
    // do nothing
  }
}
