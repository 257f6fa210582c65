package app.layout;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * A plain Animation of a widget property as a CSSAnimation: its easing for each direction (the
 * reverse one from DrawHook.reverseOf) and its start offset as the step's key. Serves
 * VisibilityAnimation and WeightAnimation.
 */
abstract class WidgetCSSAnimation extends Animation implements CSSAnimation {
    private Interpolator mInterpolator;
    private Interpolator reverseInterpolator;

    final void applyInterpolator(Interpolator value) {
        this.mInterpolator = value;
        this.reverseInterpolator = DrawHook.reverseOf(value);
    }

    @Override
    public Interpolator getForwardInterpolator() {
        return this.mInterpolator;
    }

    @Override
    public Interpolator getReverseInterpolator() {
        return this.reverseInterpolator;
    }

    @Override
    public long getOffsetKey() {
        return getStartOffset();
    }

    @Override
    public void clearStartOffset(long startOffset) {
        setStartOffset(0);
    }

    @Override
    public Animation getAnimation() {
        return this;
    }
}
