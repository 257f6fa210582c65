/*
 * Stand-in for the chart library (com.solvavo.chartinterface, com.solvavo.chartenginterface,
 * com.datavisualization.chartInterfacejson), which no registry serves: only the members
 * KonyChartLayout and Chart2DLayout call. How a chart's series are drawn.
 */
package com.solvavo.chartinterface;

public interface IXYMultiSeriesRenderer {
}
