/*
 * Skin drawables are painted in a track rectangle that onBoundsChange narrows to the thickness and
 * draw reuses. The level is also forwarded to the platform drawable, and it decides how much of
 * the progress layer draw leaves unclipped. With neither skin drawable set, drawing is left wholly
 * to the platform drawable at the full bounds.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A slider's progress drawable before API 23: the skin's background over the whole track and its
 * progress up to the level (0..10000), both at a fixed thickness centred in the bar. A missing
 * skin drawable leaves the platform's own progress drawable in its place.
 */
public final class SeekBarProgressDrawable extends Drawable {
    private final Drawable original;
    private final Drawable background;
    private final Drawable progress;
    private final int thickness;
    private final Rect track = new Rect();

    public SeekBarProgressDrawable(Drawable original, Drawable background, Drawable progress, int thickness) {
        this.original = original;
        this.background = background;
        this.progress = progress;
        this.thickness = thickness;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        this.track.set(bounds);
        // The track is narrowed only when the bar is taller than the thickness: height 40 and
        // thickness 10 with centerY 20 give top 15 and bottom 25; otherwise the track is the whole
        // bounds.
        if (this.thickness > 0 && bounds.height() > this.thickness) {
            this.track.top = bounds.centerY() - this.thickness / 2;
            this.track.bottom = this.track.top + this.thickness;
        }
        if (this.original != null) {
            // The platform drawable keeps the full bounds, so the fallback draws as the platform
            // would.
            this.original.setBounds(bounds);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        if (this.original != null) {
            this.original.setLevel(level);
        }
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.background == null && this.progress == null) {
            if (this.original != null) {
                this.original.draw(canvas);
            }
            return;
        }
        if (this.background != null) {
            this.background.setBounds(this.track);
            this.background.draw(canvas);
        }
        if (this.progress != null) {
            // The long product keeps the multiplication from overflowing int; width 200 at level
            // 2500 gives right = left + 50, a quarter of the track.
            int right = this.track.left + (int) ((long) this.track.width() * getLevel() / 10000);
            // The progress layer is laid over the whole track and clipped rather than resized, and
            // restore keeps the clip from reaching later drawing.
            canvas.save();
            canvas.clipRect(this.track.left, this.track.top, right, this.track.bottom);
            this.progress.setBounds(this.track);
            this.progress.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.background != null) {
            this.background.setAlpha(alpha);
        }
        if (this.progress != null) {
            this.progress.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        if (this.background != null) {
            this.background.setColorFilter(filter);
        }
        if (this.progress != null) {
            this.progress.setColorFilter(filter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
