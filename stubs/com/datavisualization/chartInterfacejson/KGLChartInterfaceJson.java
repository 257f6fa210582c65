/*
 * Stand-in for the chart library (com.solvavo.chartinterface, com.solvavo.chartenginterface,
 * com.datavisualization.chartInterfacejson), which no registry serves: only the members
 * KonyChartLayout and Chart2DLayout call. A chart described in JSON: its height as a percentage of the screen, and a plain view that
 * draws nothing, tagged with the widget's id.
 */
package com.datavisualization.chartInterfacejson;

import android.content.Context;
import android.view.View;

public class KGLChartInterfaceJson {
    private final float chartHeight;
    private String widgetId;

    /** A chart whose height is chartHeight percent of the screen (0: the layout's own). */
    public KGLChartInterfaceJson(float chartHeight) {
        this.chartHeight = chartHeight;
    }

    public void SetWidgetID(String widgetId) {
        this.widgetId = widgetId;
    }

    public float GetChartHeight() {
        return chartHeight;
    }

    public View getChartView(Context context) {
        View view = new View(context);
        view.setTag(widgetId);
        return view;
    }
}
