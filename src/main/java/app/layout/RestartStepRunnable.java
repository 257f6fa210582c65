package app.layout;

final class RestartStepRunnable implements Runnable {

  private FlipAnimationListener listener;
  
  RestartStepRunnable(FlipAnimationListener listener) {
    this.listener = listener;
  }
  
  @Override
  public final void run() {// posted to the widget, runs on the UI thread
    // Fill mode 2 applies the attributes of keyframe 1 when the animation starts.
    if(this.listener.outer.fillMode == 2) {
      CSSViewAnimations.applyEdgeKeyframe(this.listener.outer, this.listener.outer.keyframes, 1);
    }
  }
}
