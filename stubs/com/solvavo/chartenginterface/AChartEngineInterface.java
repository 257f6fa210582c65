/*
 * Stand-in for the chart library (com.solvavo.chartinterface, com.solvavo.chartenginterface,
 * com.datavisualization.chartInterfacejson), which no registry serves: only the members
 * KonyChartLayout and Chart2DLayout call. The engine KonyChartLayout loads by name: its chart view is a plain view that draws nothing
 * and keeps the data set, renderer and type it was made for as its tag.
 */
package com.solvavo.chartenginterface;

import android.content.Context;
import android.view.View;

import com.solvavo.chartinterface.IXYMultiSeriesDataSet;
import com.solvavo.chartinterface.IXYMultiSeriesRenderer;
import com.solvavo.chartinterface.KonyChartInterface;

public class AChartEngineInterface implements KonyChartInterface {
    @Override
    public View getChartView(Context context, IXYMultiSeriesDataSet dataSet, IXYMultiSeriesRenderer renderer,
            int chartType) {
        View view = new View(context);
        view.setTag(new Object[] { dataSet, renderer, chartType });
        return view;
    }
}
