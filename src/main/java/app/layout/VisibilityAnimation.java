package app.layout;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Shows (1) or hides (0) a widget when its step ends; visibility does not interpolate. */
final class VisibilityAnimation extends Animation implements CSSAnimation {
    private final LuaWidget widget;
    private final int visible;
    private Interpolator mInterpolator;
    private Interpolator reverseInterpolator;

    VisibilityAnimation(LuaWidget widget, int visible) {
        this.widget = widget;
        this.visible = visible;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 1.0f) {
            this.widget.setVisible(this.visible);
        }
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
}
