/*
 * Calls setWidgetParams on the WidgetAnimator's widget on every value update of the animation.
 */
package app.layout;

import android.animation.ValueAnimator;

final class UpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private WidgetAnimator target;
    UpdateListener(WidgetAnimator animator) {
        this.target = animator;
    }
    public final void onAnimationUpdate(ValueAnimator animation) {
        target.widget.setWidgetParams();
    }
}
