package app.layout;

import android.view.animation.Interpolator;

/** Accelerate-decelerate easing played backwards, for the reverse animation directions. */
final class CustomAccelerateDecelerateInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((2.0f - input) * Math.PI) / 2.0f) + 0.5f;
    }
}
