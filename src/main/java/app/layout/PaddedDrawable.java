package app.layout;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

/**
 * A skin's background: a GradientDrawable (one colour, or a linear gradient with stops) that also
 * reports a padding, so the view it backs keeps its content inset from the border.
 */
public class PaddedDrawable extends GradientDrawable {
    private final Rect padding = new Rect();
    private boolean thumbMode;
    private int intrinsicHeight = -1;
    private int strokeWidth;
    private boolean paddingEnabled;
    private float[] radii;
    private float radius;

    /** A drawable of one solid colour. */
    public PaddedDrawable(int color) {
        super();
        setShape(RECTANGLE);
        setColor(color);
    }

    /**
     * A linear gradient: angle in degrees (0 left to right, 90 bottom to top, 180 right to left,
     * 270 top to bottom), the colours and their stops (0..1, or null for evenly spaced).
     */
    public PaddedDrawable(int angle, int[] colors, float[] positions) {
        super(orientationOf(angle), colors);
        setShape(RECTANGLE);
        if (positions != null && positions.length == colors.length && android.os.Build.VERSION.SDK_INT >= 29) {
            setColors(colors, positions);
        }
    }

    private static Orientation orientationOf(int angle) {
        switch (((angle % 360) + 360) % 360 / 45) {
            case 1: return Orientation.BL_TR;
            case 2: return Orientation.BOTTOM_TOP;
            case 3: return Orientation.BR_TL;
            case 4: return Orientation.RIGHT_LEFT;
            case 5: return Orientation.TR_BL;
            case 6: return Orientation.TOP_BOTTOM;
            case 7: return Orientation.TL_BR;
            default: return Orientation.LEFT_RIGHT;
        }
    }

    /** Takes the padding the drawable reports (its view's content inset). */
    public final void applyPadding(Rect rect) {
        if (rect == null) {
            this.padding.set(0, 0, 0, 0);
        } else {
            this.padding.set(rect);
        }
        invalidateSelf();
    }

    /** With padding enabled and no padding given, the content keeps clear of the border. */
    public final void setPaddingEnabled(boolean enabled) {
        this.paddingEnabled = enabled;
        invalidateSelf();
    }

    @Override
    public boolean getPadding(Rect out) {
        if (isZero(this.padding) && this.paddingEnabled) {
            out.set(this.strokeWidth, this.strokeWidth, this.strokeWidth, this.strokeWidth);
        } else {
            out.set(this.padding);
        }
        return !isZero(out);
    }

    private static boolean isZero(Rect r) {
        return r.left == 0 && r.top == 0 && r.right == 0 && r.bottom == 0;
    }

    @Override
    public void setStroke(int width, int color) {
        super.setStroke(width, color);
        this.strokeWidth = width;
    }

    @Override
    public void setCornerRadius(float radius) {
        super.setCornerRadius(radius);
        this.radius = radius;
        this.radii = null;
    }

    @Override
    public void setCornerRadii(float[] radii) {
        super.setCornerRadii(radii);
        this.radii = radii;
    }

    /** The outline of the drawable's rounded rectangle at its current bounds. */
    public final Path getPath() {
        Path path = new Path();
        RectF rect = new RectF(getBounds());
        if (this.radii != null) {
            path.addRoundRect(rect, this.radii, Path.Direction.CW);
        } else {
            path.addRoundRect(rect, this.radius, this.radius, Path.Direction.CW);
        }
        return path;
    }

    /** A focus background is drawn over the view's normal one, half transparent. */
    public final void setFocusMode(boolean focus) {
        setAlpha(focus ? 0x80 : 0xFF);
    }

    /** A switch track's shape: its inset (a transparent border of that width) and corner radius. */
    public final void setStrokeStyle(int inset, int cornerRadius) {
        setStroke(inset, android.graphics.Color.TRANSPARENT);
        setCornerRadius(cornerRadius);
    }

    /** Greys the drawable out, as for a disabled widget. */
    public final void markDisabled() {
        setAlpha(0x61);
    }

    /** A switch's thumb is round and as high as its track. */
    public final void setThumbMode(boolean thumb) {
        this.thumbMode = thumb;
        setShape(thumb ? OVAL : RECTANGLE);
    }

    public final void setIntrinsicHeight(int height) {
        this.intrinsicHeight = height;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.intrinsicHeight >= 0 ? this.intrinsicHeight : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.thumbMode && this.intrinsicHeight >= 0 ? this.intrinsicHeight : super.getIntrinsicWidth();
    }
}
