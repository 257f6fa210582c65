package app.layout;

import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Shows (1) or hides (0) a widget when its step ends; visibility does not interpolate. */
final class VisibilityAnimation extends WidgetCSSAnimation {
    private final LuaWidget widget;
    private final int visible;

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
}
