/*
 * Builds a ReactNativeContainer the first time the widget's view is asked for. It reads the app id
 * and the native module table from the widget's properties, sets the view id and visibility, and
 * then starts the container. cleanup releases the container and clears the view, so a later
 * getWidget builds a fresh one. The state field moves to restore when the view exists and back to
 * backup after cleanup.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's React Native container (kony.ui.ReactNativeContainer): a ReactNativeContainer that
 * starts the React Native app reactNativeAppID (its bundle in the asset folder of that name) with
 * the extra packages nativeModules (class names) when the view is made.
 */
public class ReactNativeContainerWidget extends LuaWidget {
    public static final String TYPE = "ReactNativeContainer";

    public static String ATTR_APP_ID = "reactnativeappid";
    public static String ATTR_NATIVE_MODULES = "nativemodules";

    static {
        // The static block runs once at class load, so every instance reads the same attribute
        // names for the rest of the process.
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_APP_ID = "reactNativeAppID";
            ATTR_NATIVE_MODULES = "nativeModules";
        }
    }

    private ReactNativeContainer container;

    public ReactNativeContainerWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        // A null widget table gives 0 here instead of its map size.
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public View getWidget() {
        // The container is made only once; later calls return the same view until cleanup sets the
        // field back to null.
        if (this.container == null) {
            Context context = viewContext();
            this.container = new ReactNativeContainer(context);
            Object appId = super.getTable(ATTR_APP_ID);
            // Any app id that is not a string, such as nil or a number, is passed as null.
            this.container.setAppId(appId instanceof String ? (String) appId : null);
            Object modules = super.getTable(ATTR_NATIVE_MODULES);
            this.container.setNativeModules(modules instanceof LuaTable ? (LuaTable) modules : null);
            setWidgetID(this.container);
            this.widgetView = this.container;
            this.widgetState = KONY_WIDGET_RESTORE;
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            // An unset isVisible (nil) leaves the view's visibility untouched; any value other
            // than Boolean.TRUE passes false.
            if (visible != LuaNil.nil) {
                setVisibility(Boolean.TRUE.equals(visible));
            }
            // start comes last, after the app id, modules, view id and visibility are in place.
            this.container.start();
        }
        return this.widgetView;
    }

    @Override
    public void cleanup() {
        // A widget whose view was never made has no container, so only the fields are reset.
        if (this.container != null) {
            this.container.cleanup();
        }
        this.container = null;
        this.widgetView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }
}
