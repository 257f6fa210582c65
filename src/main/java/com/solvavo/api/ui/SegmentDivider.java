/*
 * Draws a straight divider line inside its own LinearLayout wrapper, with thickness and
 * orientation turned into layout params for the line and the wrapper. Thickness is given in units
 * and converted to pixels; the last solid thickness is kept so switching dashing off restores it.
 * At draw time the stroke width is the laid-out height set in onLayout, and the line runs across
 * the full measured width at half the height. An optional gradient shader is rebuilt to the view's
 * size on size change, or at once when set on an attached view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import app.layout.AppConfig;
import app.layout.GradientShader;
import app.layout.TimeRange;

public final class SegmentDivider extends View implements ItemWidget, TimeRange {
    private GradientShader gradientShader;
    private LinearLayout.LayoutParams wrapperParams;
    private LinearLayout.LayoutParams innerParams;
    private LinearLayout wrapper;
    private Paint paint;
    /**
     * Starts at 2, so setThickness uses the branch that sizes the width; only 1 sizes the height.
     */
    private int orientation;
    private int thickness;
    private boolean attached;
    private Rect boundsRect;
    /**
     * Last thickness set while not dashed, restored by setDashed(0).
     */
    private int normalThicknessPx;
    private int dashed;

    public SegmentDivider(Context context) {
        super(context);
        this.wrapperParams = null;
        this.innerParams = null;
        this.wrapper = null;
        this.orientation = 2;
        this.attached = false;
        this.wrapper = new LinearLayout(context);
        this.wrapperParams = new LinearLayout.LayoutParams(-2, -2);
        this.innerParams = new LinearLayout.LayoutParams(-2, -2);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
    }

    public final void setColor(int color) {
        this.paint.setColor(color);
        this.invalidate();
    }

    /**
     * Before attachment the shader is only stored and built on the first size change, since width
     * and height are not known yet.
     */
    public final void setGradient(GradientShader shader) {
        this.gradientShader = shader;
        if (this.attached && this.gradientShader != null) {
            this.paint.setShader(this.gradientShader.createShader(this.getWidth(), this.getHeight()));
            this.invalidate();
        }

    }

    /**
     * Reapplies the stored thickness so the params match the new orientation.
     */
    public final void setOrientation(int orientation) {
        this.orientation = orientation;
        this.setThickness(this.thickness);
    }

    /**
     * Mode 1 sets dashed before setThickness(1), so normalThicknessPx keeps the solid value; the
     * dash pattern is 2 on, 2 off, phase 1. Example: thickness 3, then mode 1 gives 1, then mode 0
     * gives 3 again. Other modes change nothing but still invalidate.
     */
    public final void setDashed(int mode) {
        if (mode == 1) {
            this.dashed = 1;
            this.setThickness(1);
            PathEffect dashEffect = new DashPathEffect(new float[]{2.0F, 2.0F, 2.0F, 2.0F}, 1.0F);
            this.paint.setPathEffect(dashEffect);
        } else if (mode == 0) {
            this.dashed = 0;
            this.paint.setPathEffect(null);
            this.setThickness(this.normalThicknessPx);
        }

        this.invalidate();
    }

    /**
     * Stores the unit value, then converts it with ViewStyle.toPixels for the stroke and params.
     * Orientation 1 gives a line of that height filling the width; any other orientation gives
     * that width filling the height.
     */
    public final void setThickness(int value) {
        this.thickness = value;
        if (this.dashed == 0) {
            this.normalThicknessPx = value;
        }
        value = ViewStyle.toPixels(value);

        this.paint.setStrokeWidth((float) value);
        if (this.orientation == 1) {
            this.innerParams.height = value;
            this.innerParams.width = -1;
            this.wrapperParams.width = -1;
        } else {
            this.innerParams.width = value;
            this.innerParams.height = -1;
            this.wrapperParams.height = -1;
            this.wrapperParams.width = value;
        }

    }

    public final void setVisibilityAll(int visibility) {
        this.setVisibility(visibility);
        this.wrapper.setVisibility(visibility);
    }

    public final void setFullWidth(boolean full) {
        this.wrapperParams.width = full ? -1 : -2;
        this.innerParams.width = full ? -1 : -2;
    }

    /**
     * Sets the inner height to wrap content whatever the argument is.
     */
    public final void setFixedHeight(boolean full) {
        this.innerParams.height = -2;
    }

    public final void setLayoutGravity(int gravity) {
        this.wrapperParams.gravity = gravity;
        this.wrapper.setGravity(gravity);
    }

    public final void setMargins(int[] values) {
        LayoutUtils.applyMargins(values, this.wrapper, this.wrapperParams);
    }

    public final void applyLayout() {
        this.wrapper.setLayoutParams(this.wrapperParams);
    }

    /**
     * Sets the wrapper params before adding the line, and is guarded by attached so the view is
     * not added twice.
     */
    public final void attachToParent() {
        if (this.attached) {
            ;
        } else {
            this.wrapper.setLayoutParams(this.wrapperParams);
            this.wrapper.addView(this, this.innerParams);
            this.attached = true;
        }
    }

    public final View getWrapper() {
        return this.wrapper;
    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (this.gradientShader != null) {
            this.paint.setShader(this.gradientShader.createShader(width, height));
        }

    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bounds Rect is reused across layouts instead of being allocated each time.
        if (this.boundsRect != null) {
            this.boundsRect.set(left, top, right, bottom);
        } else {
            this.boundsRect = new Rect(left, top, right, bottom);
        }

        // Stroke width follows the laid-out height, replacing the width set by setThickness.
        this.paint.setStrokeWidth((float) (bottom - top));
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawLine(0.0F, (float) this.getMeasuredHeight() / 2.0F, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight() / 2.0F, this.paint);
    }

    /**
     * Both values are read from AppConfig as longs, under the keys LineWidth and LineHeight.
     */
    @Override
    public final long getStartTime() {
        return AppConfig.getLongValue("LineWidth");
    }

    @Override
    public final long getEndTime() {
        return AppConfig.getLongValue("LineHeight");
    }

    public static void cleanup() {
    }

    @Override
    public final String getViewTypeName() {
        return "KonyLine";
    }
}
