/*
 * Stand-in for the chart library (com.solvavo.chartinterface, com.solvavo.chartenginterface,
 * com.datavisualization.chartInterfacejson), which no registry serves: only the members
 * KonyChartLayout and Chart2DLayout call. The data of a chart: series of values.
 */
package com.solvavo.chartinterface;

public interface IXYMultiSeriesDataSet {
}
