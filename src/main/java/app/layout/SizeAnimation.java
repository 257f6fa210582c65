/*
 * An Android Animation that resizes a widget in one dimension by calling its setWidth or setHeight
 * on each frame. It also provides a matching reverse interpolator for CSSAnimation. The
 * constructor chooses the dimension, and the start offset also serves as the animation key.
 */
package app.layout;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public final class SizeAnimation extends Animation implements CSSAnimation {

	private float endHeight, endWidth;

	private float startHeight, startWidth;

	private Interpolator mInterpolator;

	private Interpolator reverseInterpolator;

	private LuaWidget widget;

	private static int TYPE_WIDTH = 0, TYPE_HEIGHT = 1;

	private int type = -1;

	public SizeAnimation(LuaWidget widget, float startWidth, float startHeight,
			float endWidth, float endHeight) {
		this.endHeight = endHeight;
		this.endWidth = endWidth;
		this.startHeight = startHeight;
		this.startWidth = startWidth;
		// a dimension whose start and end are both zero stays put, so the other one is animated
		if ((this.startHeight == this.endHeight) && (this.startHeight == 0))
			type = TYPE_WIDTH;
		// This check runs second, so when both dimensions are zero, height wins. When neither is
		// zero, type stays -1 and applyTransformation changes nothing.
		if ((this.startWidth == this.endWidth) && (this.startWidth == 0))
			type = TYPE_HEIGHT;
		this.widget = widget;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// The size is interpolated as a float and then truncated, with no sign change: width 100
		// to 200 at time 0.25 gives setWidth(125), and 100.9 would become 100.
		if (type == TYPE_HEIGHT) {
			float ret = this.startHeight
					+ ((endHeight - this.startHeight) * interpolatedTime);
			widget.setHeight((int) ret);
		}
		if (type == TYPE_WIDTH) {
			float ret = this.startWidth
					+ ((endWidth - this.startWidth) * interpolatedTime);
			widget.setWidth((int) ret);
		}
	}

	@Override
	public final Interpolator getForwardInterpolator() {

		return this.mInterpolator;
	}

	@Override
	public final Interpolator getReverseInterpolator() {

		return this.reverseInterpolator;
	}

	public final void applyInterpolator(Interpolator value) {
		this.mInterpolator = value;

		// Reverse pairs: accelerate and decelerate swap, linear and CustomLinear swap, and
		// accelerate-decelerate gets its custom counterpart. Anything else, null included, gets
		// CustomLinearInterpolator.
		if (mInterpolator instanceof LinearInterpolator)
			this.reverseInterpolator = new CustomLinearInterpolator();
		else if (mInterpolator instanceof AccelerateInterpolator)
			this.reverseInterpolator = new DecelerateInterpolator();
		else if (mInterpolator instanceof DecelerateInterpolator)
			this.reverseInterpolator = new AccelerateInterpolator();
		else if (mInterpolator instanceof CustomLinearInterpolator)
			this.reverseInterpolator = new LinearInterpolator();
		else if (mInterpolator instanceof AccelerateDecelerateInterpolator)
			this.reverseInterpolator = new CustomAccelerateDecelerateInterpolator();
		else
			this.reverseInterpolator = new CustomLinearInterpolator();
	}

	@Override
	public final long getOffsetKey() {
		return this.getStartOffset();
	}

	@Override
	public final void clearStartOffset(long startDelay) {
		// The start offset is reset to zero whatever delay is passed, which also changes the value
		// getOffsetKey returns.
		this.setStartOffset(0);
	}

	@Override
	public final Animation getAnimation() {
		return this;
	}

	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
