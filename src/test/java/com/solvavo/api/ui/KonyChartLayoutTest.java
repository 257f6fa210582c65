/*
 * Gives a KonyChartLayout an empty data set, an empty renderer and type 3, then attaches the chart
 * view twice. It checks that this yields only one child view, that the view's tag holds exactly
 * those three inputs, and that the layout height is 200 dp converted to pixels.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solvavo.chartinterface.IXYMultiSeriesDataSet;
import com.solvavo.chartinterface.IXYMultiSeriesRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chart layout given data shows the chart engine's view of that data, once. */
@RunWith(RobolectricTestRunner.class)
public class KonyChartLayoutTest {

    @Test
    public void theChartViewIsMadeFromTheDataOnceAndIs200dpHigh() {
        IXYMultiSeriesDataSet data = new IXYMultiSeriesDataSet() { };
        IXYMultiSeriesRenderer renderer = new IXYMultiSeriesRenderer() { };
        KonyChartLayout chart = new KonyChartLayout(RuntimeEnvironment.getApplication());
        chart.setDataSet(data);
        chart.setRenderer(renderer);
        chart.setType(3);
        chart.attachChartView();
        // The second attach must not add another child, as the child count below checks.
        chart.attachChartView();

        assertEquals(1, chart.getChildCount());
        View view = chart.getChildAt(0);
        assertArrayEquals(new Object[] {data, renderer, 3}, (Object[]) view.getTag());
        float density = chart.getResources().getDisplayMetrics().density;
        // At a density of 1.5, for example, 200 dp gives 300 px, and the cast drops any fraction.
        assertEquals((int) (200 * density), chart.getLayoutParams().height);
    }
}
