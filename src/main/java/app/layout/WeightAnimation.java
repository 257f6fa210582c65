/*
 * Moves a widget's weight linearly between two integer values, setting the blended value on the
 * widget at every frame of the step.
 */
package app.layout;

import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Changes a widget's weight in its box parent from one value to another. */
final class WeightAnimation extends WidgetCSSAnimation {
    private final LuaWidget widget;
    private final int fromWeight;
    private final int toWeight;

    WeightAnimation(LuaWidget widget, int fromWeight, int toWeight) {
        this.widget = widget;
        this.fromWeight = fromWeight;
        this.toWeight = toWeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The sum is computed in float, so fractional weights pass through: from 1 to 3 at time
        // 0.5 gives 1 + 2 * 0.5 = 2.0.
        this.widget.setWeight(this.fromWeight + (this.toWeight - this.fromWeight) * interpolatedTime);
    }

    /**
     * Returning true tells Android's Animation framework that this animation alters the widget's
     * bounds.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
