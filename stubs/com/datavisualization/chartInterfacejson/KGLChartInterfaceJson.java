/*
 * Stand-in for the chart library (com.solvavo.chartinterface, com.solvavo.chartenginterface,
 * com.datavisualization.chartInterfacejson), which no registry serves: only the members
 * Chart2DLayout and Chart2DWidget call. A chart described in JSON: its height as a percentage of
 * the screen, and a plain view that draws nothing, tagged with the widget's id and the chart's JSON.
 */
package com.datavisualization.chartInterfacejson;

import android.content.Context;
import android.view.View;

public class KGLChartInterfaceJson {
    private final String chartJson;
    private final float chartHeight;
    private String widgetId;

    /** The chart described by chartJson, chartHeight percent of the screen high (0: the layout's own). */
    public KGLChartInterfaceJson(String chartJson, float chartHeight) {
        this.chartJson = chartJson;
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
        view.setTag(new Object[] { widgetId, chartJson });
        return view;
    }
}
