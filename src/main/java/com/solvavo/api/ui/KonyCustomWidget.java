package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * A widget whose view the app supplies (customWidget): its properties are read and set on the UI
 * thread through PropertyGetTask and WidgetMethodCall; the subclass knows the view's properties.
 */
public abstract class KonyCustomWidget extends LuaWidget {
    /** The app's view. */
    protected View customWidget;
    /** The value PropertyGetTask last read, for the caller waiting on it. */
    volatile Object propertyValue;

    protected KonyCustomWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
    }

    /** The value of a property of the app's view. */
    protected abstract Object onPropertyGet(View customWidget, Object key);

    @Override
    public View getWidget() {
        if (this.customWidget != null && this.widgetView == null) {
            this.widgetView = this.customWidget;
            setWidgetID(this.customWidget);
            this.widgetState = KONY_WIDGET_RESTORE;
        }
        return this.customWidget;
    }
}
