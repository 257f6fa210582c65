package app.layout;

import android.animation.Animator;

/**
 * Listens to the empty animator a WidgetAnimator starts when it has no keyframes: its end is
 * reported to the widget on the view's thread.
 */
final class StartListener implements Animator.AnimatorListener {
    final WidgetAnimator animator;

    StartListener(WidgetAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.animator.targetView != null) {
            this.animator.targetView.post(new AnimationEndTask(this));
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
