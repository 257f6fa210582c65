/*
 * Stand-in for the chart library (com.solvavo.chartinterface, com.solvavo.chartenginterface,
 * com.datavisualization.chartInterfacejson), which no registry serves: only the members
 * KonyChartLayout and Chart2DLayout call. A chart engine: makes the view showing a data set.
 */
package com.solvavo.chartinterface;

import android.content.Context;
import android.view.View;

public interface KonyChartInterface {
    View getChartView(Context context, IXYMultiSeriesDataSet dataSet, IXYMultiSeriesRenderer renderer,
            int chartType);
}
