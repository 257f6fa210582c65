/*
 * Supplies a view outline shaped as a centered rounded rectangle: insets first shrink the box,
 * then the shorter side bounds the radius and the longer side is cut down around the center, with
 * alpha 0 so any shadow from it is transparent.
 */
package app.layout;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class CenteredRoundRectOutline extends ViewOutlineProvider {
    private Rect insets;
    private int radius;

    public CenteredRoundRectOutline(Rect rect, int i) {
        this.insets = rect;
        this.radius = i;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        int top;
        int bottom;
        int radius;
        int left = 0;
        // width and height end up used as the right and bottom edges once the insets are
        // subtracted.
        int width = view.getWidth();
        int height = view.getHeight();
        if (this.insets != null) {
            top = 0 + this.insets.top;
            left = 0 + this.insets.left;
            width -= this.insets.right;
            height -= this.insets.bottom;
            bottom = height;
        } else {
            top = 0;
            bottom = height;
        }
        int innerWidth = width - left;
        int innerHeight = bottom - top;
        int halfWidth = innerWidth / 2;
        int halfHeight = innerHeight / 2;
        int centerX = left + halfWidth;
        int centerY = top + halfHeight;
        // Example, a 100x40 view with no insets and radius 0: halves are 50 and 20, radius becomes
        // 20, left 30 and right 70, giving a 40x40 circle; with radius 10 the box becomes 40 to 60
        // by 10 to 30.
        if (innerWidth < innerHeight) {
            if (this.radius == 0 || this.radius > halfWidth) {
                radius = halfWidth;
            } else {
                radius = this.radius;
                left = centerX - radius;
                width = radius + centerX;
            }
            top = centerY - radius;
            bottom = radius + centerY;
        } else if (innerWidth > innerHeight) {
            if (this.radius == 0 || this.radius > halfHeight) {
                radius = halfHeight;
            } else {
                radius = this.radius;
                top = centerY - radius;
                bottom = radius + centerY;
            }
            left = centerX - radius;
            width = radius + centerX;
        } else {
            // A square box keeps its rectangle; only the radius changes, falling back to half the
            // width.
            if (this.radius != 0) {
                radius = this.radius;
            } else {
                radius = halfWidth;
            }
        }
        outline.setRoundRect(left, top, width, bottom, radius);
        outline.setAlpha(0.0f);
    }
}
