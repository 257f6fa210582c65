package app.layout;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Moves the drawing of a view by the given deltas (px) while its content's scroll offset is
 * animated; the end value is applied as a scroll once the steps are done.
 */
final class DrawHook extends TranslateAnimation implements CSSAnimation {
    private Interpolator mInterpolator;
    private Interpolator reverseInterpolator;

    DrawHook(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    /** Pairs the forward interpolator with a mirrored one for reverse playback. */
    final void applyInterpolator(Interpolator value) {
        this.mInterpolator = value;
        this.reverseInterpolator = reverseOf(value);
    }

    /** The easing that plays the given one backwards; unknown ones fall back to CustomLinearInterpolator. */
    static Interpolator reverseOf(Interpolator value) {
        if (value instanceof LinearInterpolator)
            return new CustomLinearInterpolator();
        else if (value instanceof AccelerateInterpolator)
            return new DecelerateInterpolator();
        else if (value instanceof DecelerateInterpolator)
            return new AccelerateInterpolator();
        else if (value instanceof CustomLinearInterpolator)
            return new LinearInterpolator();
        else if (value instanceof AccelerateDecelerateInterpolator)
            return new CustomAccelerateDecelerateInterpolator();
        return new CustomLinearInterpolator();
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
