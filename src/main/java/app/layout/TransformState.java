package app.layout;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;

/**
 * A widget's transform: scale, translation (px), rotation (degrees, about the pivot, given as
 * fractions of the view's size), 3D rotations with their perspective. The animators interpolate
 * its fields and apply it to the widget's view.
 */
public final class TransformState {
    /** Whether the transform was set by the script (an identity state made only to animate from has none). */
    public boolean hasTransform;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float translateX;
    public float translateY;
    public float rotation;
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;
    public float depth;
    public float z;
    public boolean hasRotation3d;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float perspective = Float.NaN;

    public TransformState() {
    }

    public TransformState(boolean hasTransform) {
        this.hasTransform = hasTransform;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getTranslationX() {
        return this.translateX;
    }

    public float getTranslationY() {
        return this.translateY;
    }

    public float getRotation() {
        return this.rotation;
    }

    /** Shows the transform on the widget's view (nothing while the widget has no view). */
    public void applyTo(LuaWidget widget) {
        View view = widget.widgetView;
        if (view == null) {
            return;
        }
        view.setPivotX(this.pivotX * view.getMeasuredWidth());
        view.setPivotY(this.pivotY * view.getMeasuredHeight());
        view.setScaleX(this.scaleX);
        view.setScaleY(this.scaleY);
        view.setTranslationX(this.translateX);
        view.setTranslationY(this.translateY);
        view.setRotation(this.rotation);
        if (this.hasRotation3d) {
            view.setRotationX(-this.rotationX);
            view.setRotationY(-this.rotationY);
            view.setRotation(-this.rotationZ);
        }
        if (!Float.isNaN(this.perspective)) {
            view.setCameraDistance(this.perspective * view.getResources().getDisplayMetrics().density);
        }
        view.setTranslationZ(this.z);
    }
}
