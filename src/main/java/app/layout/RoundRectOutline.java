/*
 * Supplies a view outline as a rounded rectangle with a fixed radius, covering the view minus
 * optional insets; alpha 0 makes any shadow from it transparent.
 */
package app.layout;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundRectOutline extends ViewOutlineProvider {
    private Rect insets;
    private int radius;

    public RoundRectOutline(Rect rect, int i) {
        this.insets = rect;
        this.radius = i;
    }


    @Override
    public final void getOutline(View view, Outline outline) {
        int width = view.getWidth();
        int height = view.getHeight();
        int top;
        int bottom;
        int left;
        int right;
        // Example: a 200x100 view with insets 10,5,10,5 gives the rectangle from 10,5 to 190,95.
        if (this.insets != null) {
            top = 0 + this.insets.top;
            bottom = height - this.insets.bottom;
            left = 0 + this.insets.left;
            right = width - this.insets.right;
        } else {
            top = 0;
            bottom = height;
            left = 0;
            right = width;
        }
        outline.setRoundRect(left, top, right, bottom, this.radius);
        outline.setAlpha(0.0f);
    }
}
