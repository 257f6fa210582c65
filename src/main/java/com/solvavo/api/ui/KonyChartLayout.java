/*
 * A LinearLayout wrapping a chart view from a chart engine that is created reflectively by class
 * name. Callers set the data set, renderer and type, and can add margins and padding.
 * attachChartView then asks the engine for the view once, sizes the container to wrap content in
 * width and 200dp in height, and fills it with the chart. The constructor throws if no engine
 * could be created.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.chartinterface.IXYMultiSeriesDataSet;
import com.solvavo.chartinterface.IXYMultiSeriesRenderer;
import com.solvavo.chartinterface.KonyChartInterface;

public final class KonyChartLayout extends LinearLayout implements TypedView {
    private KonyChartInterface chartEngine;
    private Context mContext;
    private LayoutParams layoutParams = null;
    private IXYMultiSeriesRenderer renderer;
    private IXYMultiSeriesDataSet dataSet;
    private View chartView;
    private int chartType;
    private int[] margins = new int[] { 0, 0, 0, 0 };
    private int[] padding = new int[] { 0, 0, 0, 0 };
    private boolean built = false;

    /**
     * Values add to earlier ones. Example: two calls with a left margin of 5 give 10.
     * attachChartView later replaces the params but reapplies these totals.
     */
    public final void addMargins(int[] chartMargin) {
        for (int i = 0; i < 4; ++i) {
            this.margins[i] += chartMargin[i];
        }
        this.layoutParams.setMargins(this.margins[0], this.margins[1], this.margins[2], this.margins[3]);
    }

    public KonyChartLayout(Context context) {
        super(context);
        this.mContext = context;
        this.layoutParams = new LayoutParams(-2, -2);
        this.chartEngine = createChartEngine();

        // The engine is null when the class lookup or instantiation failed, which
        // createChartEngine logs.
        if (this.chartEngine == null)
            throw new RuntimeException("Chart Engine Not Initialized");
    }

    // The chart engine is loaded reflectively so the module stays optional.
    private static KonyChartInterface createChartEngine() {
        KonyChartInterface chartEngine = null;

        try {
            // Requires a public no-argument constructor. Only the three listed exceptions are
            // caught, so a class that does not implement the interface throws ClassCastException
            // here.
            Object engineClass = Class.forName("com.solvavo.chartenginterface.AChartEngineInterface").newInstance();
            chartEngine = (KonyChartInterface) engineClass;
        } catch (ClassNotFoundException e) {
            KonyApplication.getLogger().log(2, "KonyChart", Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            KonyApplication.getLogger().log(2, "KonyChart", Log.getStackTraceString(e));
        } catch (InstantiationException e) {
            KonyApplication.getLogger().log(2, "KonyChart", Log.getStackTraceString(e));
        }

        return chartEngine;
    }

    public final void attachChartView() {
        if (this.built)
            return;
        // The data set, renderer and type must be set before this first call; later setter calls
        // do not reach the built view.
        if (this.chartView == null) {
            this.chartView = this.chartEngine.getChartView(this.mContext, this.dataSet, this.renderer, this.chartType);
            float scale = getContext().getResources().getDisplayMetrics().density;

            // Example: at a density of 2.0 the height is 400 pixels.
            this.layoutParams = new LayoutParams(-2, (int) (200.0f * scale));
            this.layoutParams.setMargins(this.margins[0], this.margins[1], this.margins[2], this.margins[3]);
            setLayoutParams(this.layoutParams);
            // The chart fills the container, whose height is fixed above.
            super.addView(this.chartView, new LayoutParams(-1, -1));
        }
        this.built = true;
    }

    /**
     * Cumulative like addMargins, and applied immediately as this view's own padding.
     */
    public final void addPadding(int[] chartPadding) {
        for (int i = 0; i < 4; ++i) {
            this.padding[i] += chartPadding[i];
        }
        super.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
    }

    public final void setType(int chartType) {
        this.chartType = chartType;
    }

    public final KonyChartInterface getChartEngine() {
        return this.chartEngine;
    }

    public final void setDataSet(IXYMultiSeriesDataSet chartDataSet) {
        this.dataSet = chartDataSet;
    }

    public final void setRenderer(IXYMultiSeriesRenderer chartRenderer) {
        this.renderer = chartRenderer;
    }

    public static void cleanup() {
    }

    @Override
    public final String getViewTypeName() {
        return "KonyChart";
    }
}
