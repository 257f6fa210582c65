package app.layout;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/** One property animation of a CSS-style animation step, with its easing for each direction. */
interface CSSAnimation {
    Interpolator getForwardInterpolator();

    Interpolator getReverseInterpolator();

    long getOffsetKey();

    void clearStartOffset(long startOffset);

    Animation getAnimation();
}
