/*
 * Adds the CSSAnimation contract to Android's ScaleAnimation. It remembers a forward interpolator,
 * derives a matching one for playing the scale in reverse, and exposes its start offset as a key
 * that can be cleared.
 */
package app.layout;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public final class CSSScaleAnimation extends android.view.animation.ScaleAnimation implements CSSAnimation {
    /*
    Implements the interpolator adjustments for scale
     */
    private Interpolator mInterpolator;
    /**
     * Reverse counterpart of mInterpolator; both stay null until applyInterpolator runs.
     */
    private Interpolator mappedInterpolator;

    public CSSScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
        super(fromX, toX, fromY, toY, pivotX, pivotY);
    }

    @Override
    public Interpolator getForwardInterpolator() {
        return mInterpolator;
    }

    @Override
    public Interpolator getReverseInterpolator(){
        return mappedInterpolator;
    }

	/**
	 * Stores i and picks its reverse by the first matching instanceof. Linear and CustomLinear
	 * swap, accelerate and decelerate swap, and AccelerateDecelerate maps to
	 * CustomAccelerateDecelerate. Anything else, null included, falls back to CustomLinear. It
	 * never calls setInterpolator, so playback is unaffected.
	 */
	public void applyInterpolator(final Interpolator i) {
        mInterpolator = i;
        if (mInterpolator instanceof LinearInterpolator)
                    mappedInterpolator = new CustomLinearInterpolator();
                else if (mInterpolator instanceof AccelerateInterpolator)
                    mappedInterpolator = new DecelerateInterpolator();
                else if (mInterpolator instanceof DecelerateInterpolator)
                    mappedInterpolator = new AccelerateInterpolator();
                else if(mInterpolator instanceof  CustomLinearInterpolator)
                    mappedInterpolator = new LinearInterpolator();
                else if(mInterpolator instanceof AccelerateDecelerateInterpolator)
                    mappedInterpolator = new CustomAccelerateDecelerateInterpolator();
                else
                    mappedInterpolator = new CustomLinearInterpolator();
	}

    @Override
    public Animation getAnimation() {
        return this;
    }

    @Override
    public long getOffsetKey() {
        return this.getStartOffset();
    }

    /**
     * The argument is not read; the offset always becomes 0, and getOffsetKey then returns 0.
     */
    @Override
    public void clearStartOffset(long startOffset) {
        this.setStartOffset(0);
    }
}
