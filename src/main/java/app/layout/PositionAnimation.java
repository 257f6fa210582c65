/*
 * An Android Animation that moves a widget along one axis by calling its setX or setY on each
 * frame. It also supplies a matching reverse interpolator for CSSAnimation. The constructor fixes
 * the axis according to which coordinates are all zero, and the start offset serves as the
 * animation's key.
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

public final class PositionAnimation extends Animation implements
		CSSAnimation {

	private int endX, endY;

	private int startX, startY;

	private Interpolator mInterpolator;

	private Interpolator reverseInterpolator;

	private static int TYPE_X = 0, TYPE_Y = 1;

	private int type = -1;

	private LuaWidget widget;

	public PositionAnimation(LuaWidget widget, int startX, int startY,
			int endX, int endY) {
		this.endX = endX;
		this.endY = endY;
		this.startX = startX;
		this.startY = startY;
		// an axis whose start and end are both zero stays put, so the other one is animated
		if ((this.startX == this.endX) && (this.startX == 0))
			type = TYPE_Y;
		// This check runs second, so when both axes are zero the X axis wins. When neither axis is
		// zero, type stays -1 and no frame moves the widget.
		if ((this.startY == this.endY) && (this.startY == 0))
			type = TYPE_X;

		this.widget = widget;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// The position is the start plus the truncated share of the distance, then negated: with
		// start 0, end 100 and time 0.5 this gives setX(-50).
		if (type == TYPE_X)
			widget.setX( -(this.startX + (int) ((endX - this.startX) * interpolatedTime)));
		if (type == TYPE_Y)
			widget.setY(-(this.startY + (int) ((endY - this.startY) * interpolatedTime)));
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

		// Reverse pairs: accelerate and decelerate swap, linear maps to CustomLinear and back, and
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
		// The offset is reset to zero whatever delay is passed.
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
