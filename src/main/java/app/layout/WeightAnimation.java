package app.layout;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Changes a widget's weight in its box parent from one value to another. */
final class WeightAnimation extends Animation implements CSSAnimation {
    private final LuaWidget widget;
    private final int fromWeight;
    private final int toWeight;
    private Interpolator mInterpolator;
    private Interpolator reverseInterpolator;

    WeightAnimation(LuaWidget widget, int fromWeight, int toWeight) {
        this.widget = widget;
        this.fromWeight = fromWeight;
        this.toWeight = toWeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        this.widget.setWeight(this.fromWeight + (this.toWeight - this.fromWeight) * interpolatedTime);
    }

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

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
