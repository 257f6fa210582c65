/*
 * Turns a view about its vertical axis from 0 to a target angle while pushing it away along Z,
 * giving a 3D flip. The centre and depth are fixed at construction, the Camera is made in
 * initialize, and each frame builds the transformation matrix from them.
 */
package app.layout;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Flip3dAnimation extends Animation {

    private Camera camera;
    private int fromDegrees = 0;
    private int toDegrees;
    private int centerX;
    private int centerY;
    private float depth;

    /**
     * Creates a 3D flip animation around the vertical axis, starting at 0 degrees.
     *
     * @param view        view whose size gives the rotation center
     * @param fromDegrees ignored
     * @param toDegrees   end angle of the animation
     */
    public Flip3dAnimation(final View view, final int fromDegrees, final int toDegrees) {
        this.toDegrees = toDegrees;
        if (view != null) {
            // Integer division happens before 0.5 is added, so widths 200 and 201 both give 100.
            // With a null view the centre stays at 0,0 and the depth at 0.
            centerX = (int) ((view.getWidth() / 2) + 0.5f);
            centerY = (int) ((view.getHeight() / 2) + 0.5f);
            depth = 310.0f;
        }
    }

    @Override
    public void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // applyTransformation needs this camera, so initialize must run first, as the animation
        // framework does before drawing frames.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        // Example: toDegrees 180 at interpolatedTime 0.25 gives 45 degrees.
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        // Depth grows with progress: halfway through, the camera moves 155 along Z.
        final float depth = this.depth * interpolatedTime;

        final Matrix matrix = transformation.getMatrix();

        camera.save();
        camera.translate(0, 0, depth);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the centre to the origin before the camera matrix and back afterwards makes the
        // view turn about its centre rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
