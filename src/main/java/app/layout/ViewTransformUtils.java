/*
 * Static helpers that copy scale, translation, rotation and perspective from a TransformState onto
 * an Android View. They also set the pivot from fractions, reset rotation or translation, and test
 * whether a script value is set.
 */
package app.layout;

import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public final class ViewTransformUtils {
    /**
     * The screen density is read once when the class loads and scales perspective into camera
     * distance.
     */
    private static float displayDensity = KonyMain.getAppContext().getResources().getDisplayMetrics().density;

    public static void applyTransform(View view, TransformState transformState) {
        view.setScaleX(transformState.getScaleX());
        view.setScaleY(transformState.getScaleY());
        view.setTranslationX(transformState.getTranslationX());
        view.setTranslationY(transformState.getTranslationY());
        view.setRotation(transformState.getRotation());
        // When 3D rotation is set, rotationX, rotationY and rotationZ are applied negated, and the
        // negated rotationZ replaces the rotation set just above.
        if (transformState.hasRotation3d) {
            view.setRotationX(-transformState.rotationX);
            view.setRotationY(-transformState.rotationY);
            view.setRotation(-transformState.rotationZ);
        }
        // Camera distance is set only on API level 12 or higher; a NaN perspective is treated as
        // unset, otherwise it is scaled by density to pixels.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            float f = transformState.perspective;
            if (!Float.isNaN(f))
                view.setCameraDistance(f * displayDensity);
        }
    }

    /**
     * Pivots are fractions of the measured size, so 0.5 on a width of 200 gives pivotX 100; a view
     * that is not yet measured gets pivot 0.
     */
    public static void setPivot(View view, float pivotX, float pivotY) {
        view.setPivotX(pivotX * view.getMeasuredWidth());
        view.setPivotY(pivotY * view.getMeasuredHeight());
    }

    /**
     * Java null and the three script sentinels for nil, undefined and null all count as not set.
     */
    public static boolean isSet(Object value) {
        return (value != null && value != LuaNil.nil && value != JSUndefined.jsUndefined && value != JSNull.jsNull);
    }

    /**
     * All three rotation axes go back to 0, while scale and translation stay as they are.
     */
    public static void resetRotation(View view) {
        view.setRotationX(0.0F);
        view.setRotationY(0.0F);
        view.setRotation(0.0F);
    }

    public static void resetTranslation(View view) {
        // Both the X and Y translations are reset.
        view.setTranslationX(0.0F);
        view.setTranslationY(0.0F);
    }
}
