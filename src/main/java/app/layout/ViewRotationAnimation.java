/*
 * Rotates a view about one axis between two angles. A Camera builds the 3D rotation matrix each
 * frame, and the matrix is shifted so the turn happens about a fixed centre. The centre comes from
 * the screen size or from a view's measured size at construction. Like CSSScaleAnimation, it keeps
 * a forward interpolator with a derived reverse one and exposes a clearable start offset.
 */
package app.layout;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;

public final class ViewRotationAnimation extends Animation implements CSSAnimation{
    private int fromDegrees;
    private int toDegrees;
    /**
     * When both pivots are -1, applyTransformation uses the centre fields instead; every
     * constructor leaves them at -1.
     */
    private int pivotX = -1;
    private int pivotY = -1;
    /**
     * Stays AXIS_X for constructors that take no direction.
     */
    private int direction = AXIS_X;
    private int centerX;
    private int centerY;
    public static int AXIS_X = 1;
    private static int AXIS_Z = 2;
    public static int AXIS_Y = 0;
    private Interpolator mInterpolator;
    private Interpolator mappedInterpolator;

    public ViewRotationAnimation(final int fromRotationAngle, final int toRotationAngle) {

        this.fromDegrees = fromRotationAngle;
        this.toDegrees = toRotationAngle;
        // Uses the screen centre, so a 1080×1920 screen gives 540,960. Without an activity context
        // the centre stays at 0,0 and the view turns about its top-left corner.
        KonyMain context = KonyMain.getActContext();
        if (context != null) {
            centerX = context.getScreenWidth() / 2;
            centerY = context.getScreenHeight() / 2;
        }
    }

    /** A rotation about the screen's centre on the given axis; the pivot arguments are not used. */
    public ViewRotationAnimation(final int fromRotationAngle, final int toRotationAngle, final int pivotX, final int pivotY, final int direction) {
        this(fromRotationAngle, toRotationAngle);
        this.direction = direction;
    }

    public ViewRotationAnimation(final View view, final int fromRotationAngle, final int toRotationAngle) {

        this.fromDegrees = fromRotationAngle;
        this.toDegrees = toRotationAngle;
        if (view != null) {
            // Measured sizes are 0 until the view has been measured, which gives a 0,0 centre.
            centerX = (int) ((view.getMeasuredWidth() / 2) + 0.5f);
            centerY = (int) ((view.getMeasuredHeight() / 2) + 0.5f);
        }
    }

    public ViewRotationAnimation(final View view, final int fromRotationAngle, final int toRotationAngle, final int pivotX, final int pivotY, final int direction) {

        this.fromDegrees = fromRotationAngle;
        this.toDegrees = toRotationAngle;
        if (view != null) {
            centerX = (int) ((view.getMeasuredWidth() / 2) + 0.5f);
            centerY = (int) ((view.getMeasuredHeight() / 2) + 0.5f);
        }
        this.direction = direction;
        this.pivotX = -1;
        this.pivotY = -1;
    }


    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        // Linear in progress: from -90 to 0, a time of 0.5 gives -45 degrees.
        final float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);
        // A new Camera each frame, so save and restore only guard this frame's state.
        final Camera camera = new Camera();

        final Matrix matrix = transformation.getMatrix();
        camera.save();
        // Direction 1 (AXIS_X) turns the camera about its Y axis, 0 about X, and 2 about Z. Any
        // other value applies no rotation, leaving only the translations.
        if (direction == AXIS_X) {
            camera.rotateY(degrees);
        } else if (direction == 0) {
            camera.rotateX(degrees);
        } else if (direction == AXIS_Z) {
            camera.rotateZ(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // The translations keep the chosen centre point fixed while everything else turns about
        // it.
        if (pivotX == -1 && pivotY == -1) {
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        } else {
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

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
	 * Uses the same reverse mapping as CSSScaleAnimation, with CustomLinear as the fallback for
	 * null or unknown types. It never calls setInterpolator either.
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
        return getStartOffset();
    }

    @Override
    public void clearStartOffset(long startOffset) {
        // The argument is not read; the offset always becomes 0.
        this.setStartOffset(0);
    }
}
