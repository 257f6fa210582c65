package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.datavisualization.chartInterfacejson.KGLChartInterfaceJson;
import com.solvavo.android.KonyApplication;
import com.solvavo.hybrid.HybridUtils;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's chart (kony.ui.Chart2D): a Chart2DLayout whose chart engine is given chartData (a
 * table, handed on as JSON) and chartHeight (a percentage of the screen) when the view is made.
 */
public class Chart2DWidget extends LuaWidget {
    public static final String TYPE = "Chart2D";

    public static String ATTR_CHART_DATA = "chartdata";
    public static String ATTR_CHART_HEIGHT = "chartheight";

    static {
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_CHART_DATA = "chartData";
            ATTR_CHART_HEIGHT = "chartHeight";
        }
    }

    private Chart2DLayout layout;

    public Chart2DWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public View getWidget() {
        if (this.layout == null) {
            Context context = viewContext();
            Object data = super.getTable(ATTR_CHART_DATA);
            Object height = super.getTable(ATTR_CHART_HEIGHT);
            KGLChartInterfaceJson chart = new KGLChartInterfaceJson(
                    data instanceof LuaTable ? HybridUtils.tableToString((LuaTable) data, 1) : "{}",
                    height instanceof Number ? ((Number) height).floatValue() : 0f);
            Object id = super.getTable(ATTR_WIDGET_ID);
            this.layout = new Chart2DLayout(context, chart, id == LuaNil.nil ? null : String.valueOf(id));
            this.layout.attachChart();
            setWidgetID(this.layout);
            this.widgetView = this.layout;
            this.widgetState = KONY_WIDGET_RESTORE;
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible != LuaNil.nil) {
                setVisibility(Boolean.TRUE.equals(visible));
            }
        }
        return this.widgetView;
    }

    @Override
    public void cleanup() {
        this.layout = null;
        this.widgetView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }
}
