/*
 * A LinearLayout that hosts the single view produced by a JSON-driven chart interface and sizes it
 * from the display. One LayoutParams object is shared by the container and the chart child, and
 * the setters below edit it before attachChart runs. attachChart fetches the chart view, computes
 * a pixel height unless lockHeight was called first, applies the params to itself and adds the
 * chart with those same params. It then marks itself built, so later calls do nothing. The
 * TimeRange methods return config longs, and the second one rescales a double encoded in long bits
 * by the chart's height percentage.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import app.layout.AppConfig;
import app.layout.TimeRange;

import com.datavisualization.chartInterfacejson.KGLChartInterfaceJson;

public final class Chart2DLayout extends LinearLayout implements ItemWidget, TimeRange {
    private KGLChartInterfaceJson chartInterface;
    private Context mContext;
    private View chartView;
    /**
     * Shared between this container and the chart child, so width, height, weight and margins set
     * here affect both.
     */
    private LayoutParams layoutParams = null;
    private boolean built = false;
    private Rect paddingRect = null;
    private Rect marginRect = null;
    /**
     * When true, attachChart keeps whatever height the params already hold instead of computing
     * one.
     */
    private boolean heightLocked = false;

    public Chart2DLayout(Context context, KGLChartInterfaceJson chartInterface, String widgetId) {
        super(context);
        this.mContext = context;
        // -2 is WRAP_CONTENT in both directions until the setters change it.
        this.layoutParams = new LayoutParams(-2, -2);
        this.chartInterface = chartInterface;
        this.chartInterface.SetWidgetID(widgetId);
    }

    public final void setMatchWidth(boolean match) {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        this.layoutParams.width = match ? -1 : -2;
    }

    /**
     * An unlocked attachChart overwrites this height with a computed pixel value, so the match
     * setting only lasts if lockHeight is also called.
     */
    public final void setMatchHeight(boolean match) {
        this.layoutParams.height = match ? -1 : -2;
    }

    public final void setWeight(float weight) {
        this.layoutParams.weight = weight;
    }

    /**
     * Entries are read as left, top, right, bottom, so the array needs at least four values.
     */
    public final void setMargins(int[] margins) {
        this.marginRect = new Rect();
        this.marginRect.left = margins[0];
        this.marginRect.top = margins[1];
        this.marginRect.right = margins[2];
        this.marginRect.bottom = margins[3];
        this.layoutParams.setMargins(this.marginRect.left, this.marginRect.top, this.marginRect.right, this.marginRect.bottom);
    }

    public final void setPaddingValues(int[] paddings) {
        this.paddingRect = new Rect();
        this.paddingRect.left = paddings[0];
        this.paddingRect.top = paddings[1];
        this.paddingRect.right = paddings[2];
        this.paddingRect.bottom = paddings[3];
    }

    public final void attachChart() {
        // Makes the method one-shot, so the chart view is added at most once.
        if (this.built)
            return;
        if (this.chartView == null) {
            this.chartView = this.chartInterface.getChartView(this.mContext);
        }
        if (!this.heightLocked) {
            DisplayMetrics metrics = new DisplayMetrics();
            metrics = getContext().getResources().getDisplayMetrics();

            // Chart height is a percentage of the larger screen side minus 100px.
            float displayHeight = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
            float effectiveHeight = displayHeight - 100.0f;
            float chartHeightPercent = this.chartInterface.GetChartHeight();
            float calculatedHeight = chartHeightPercent / 100.0f * effectiveHeight;

            // Example: on a 1080x1920 screen the effective height is 1820; at 50 percent it
            // becomes 910. At 0 percent or at 100 percent and above, the computed value fails this
            // test and the full 1820 is kept.
            if (calculatedHeight > 0.0f && calculatedHeight < effectiveHeight)
                effectiveHeight = calculatedHeight;
            this.layoutParams.height = (int) effectiveHeight;
        }
        setLayoutParams(this.layoutParams);
        if (this.chartView != null) {
            // The child gets the same params object, so it carries the computed height and the
            // margins too.
            addView(this.chartView, this.layoutParams);
        }
        this.built = true;
    }

    public final void setChartVisibility(int visibility) {
        if (this.chartView != null)
            this.chartView.setVisibility(visibility);
    }

    public final void lockHeight() {
        this.heightLocked = true;
    }

    @Override
    public final long getStartTime() {
        return AppConfig.getLong("ChartWidth");
    }

    @Override
    public final long getEndTime() {
        float chartHeightPercent = this.chartInterface.GetChartHeight();
        long baseHeight = AppConfig.getLong("ChartHeight");

        // The value is a double stored as raw long bits.
        if (chartHeightPercent > 0.0f && chartHeightPercent < 100.0f) {
            double height = Double.longBitsToDouble(baseHeight);
            double scaledHeight = chartHeightPercent * height / 100.0d;
            baseHeight = Double.doubleToLongBits(scaledHeight);
        }

        return baseHeight;
    }

    @Override
    public final String getViewTypeName() {
        return "KonyChart2D";
    }
}
