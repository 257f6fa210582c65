package app.layout;

import android.view.animation.Interpolator;

/** Linear easing played backwards, for the reverse animation directions. */
final class CustomLinearInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1.0f - input;
    }
}
