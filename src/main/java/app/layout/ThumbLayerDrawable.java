package app.layout;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A slider's track (background, progress and secondary progress layers) drawn at a fixed
 * thickness, centred in the height the seek bar gives it.
 */
public final class ThumbLayerDrawable extends LayerDrawable {
    private final int thickness;

    public ThumbLayerDrawable(Drawable[] layers, int thickness) {
        super(layers);
        this.thickness = thickness;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int top = bounds.top;
        int bottom = bounds.bottom;
        if (this.thickness > 0 && bounds.height() > this.thickness) {
            top = bounds.centerY() - this.thickness / 2;
            bottom = top + this.thickness;
        }
        for (int i = 0; i < getNumberOfLayers(); i++) {
            getDrawable(i).setBounds(bounds.left, top, bounds.right, bottom);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return this.thickness > 0 ? this.thickness : super.getIntrinsicHeight();
    }
}
