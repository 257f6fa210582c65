package app.layout;

import android.view.animation.PathInterpolator;

/** Cubic bezier easing from the four control values of an animation's timing function. */
final class BezierInterpolator extends PathInterpolator {
    BezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
