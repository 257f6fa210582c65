/*
 * Exposes map widget operations to scripts and creates the MapWidget behind each script map.
 * execute receives a method id and compares it with ids looked up by name in methodIds. For
 * getBounds and setCalloutVisibility it calls dispatch straight away. For every other id it wraps
 * the call in a MapCallTask, posts that to the UI thread and returns null. dispatch checks the
 * arguments each method needs, raises LuaError code 11001 when they do not fit, and then forwards
 * the call to the MapWidget passed as the first argument.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import runtime.ValueUtils;

public final class MapLib extends JSLibrary {

    /**
     * These are the names returned by getMethods. execute and dispatch find each branch by name,
     * so an entry renamed here but not in its lookup makes methodIds.get return null, and
     * comparing that null with an int throws NullPointerException.
     */
    private static String[] methodNames = { "navigateTo", // 0
            "navigateToLocation",// 1
            "addPolyline",// 2
            "removePolyline",// 3
            "dismissCallout",// 4
            "getBounds",// 5
            "clear",// 6
            "addPolygon",// 7
            "removePolygon",// 8
            "addCircle",// 9
            "removeCircle",// 10
            "addPin",// 11
            "addPins",// 12
            "removePin", // 13
            "removePins", // 14
            "updatePin", // 15
            "updatePins", // 16
            "setCalloutVisibility", // 17
            "loadRawResourceStyle", //18
            "setBounds", //19
            "fitToBounds" //20
    };
    /**
     * Built once per instance in the constructor. Each Integer taken from this map is unboxed when
     * it is compared with the incoming int id.
     */
    private HashMap<String, Integer> methodIds;

    public MapLib() {
        methodIds = ValueUtils.buildMethodIdMap(this);
    }

    /** Makes the script's map ("new kony.ui.Map(basicConf, layoutConf, pspConf)"). */
    @Override
    public Object createInstance(Object[] args, long handle) {
        // Each of the first three positional script arguments is read through
        // WidgetCreationLib.table and handed to the widget in the same order.
        return new MapWidget(WidgetCreationLib.table(args, 0), WidgetCreationLib.table(args, 1),
                WidgetCreationLib.table(args, 2));
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object[] execute(int methodId, Object[] params) {
        // Only these two names run synchronously. getBounds returns its bounds through dispatch,
        // while setCalloutVisibility returns null either way.
        if (methodId == methodIds.get("getBounds")
                || methodId == methodIds.get("setCalloutVisibility")) {
            // Runs on the calling thread so the result can be returned directly
            return dispatch(methodId, params);
        }
        // Every other call is queued and execute returns null at once. Any LuaError that dispatch
        // raises for bad arguments surfaces when the task runs on the UI thread, not in the
        // caller.
        KonyMain.postToUiThread(new MapCallTask(this, methodId, params));
        return null;
    }

    /**
     * Runs a single map method chosen by name. Only getBounds returns a one-element array; every
     * other branch, and an id that matches no branch, leaves retval null. The widget is always
     * taken from params[0] and cast to MapWidget.
     */
    final Object[] dispatch(int methodId, Object[] params) {
        Object[] retval = null;
        if (methodId == methodIds.get("navigateTo")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing mapview.navigateTo() method");
            // Exactly three arguments are accepted, so two or four both throw.
            if ((params == null) || (params.length != 3)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to mapview.navigateTo() method",
                        11001);
            }
            // The second argument is converted, cast to Double and truncated by intValue, so a
            // script value of 2.9 selects index 2. The third argument is converted and cast to
            // Boolean for the animation flag.
            int index = ((Double) ValueUtils.convertValue(params[1], 1)).intValue();
            boolean animation = (Boolean) ValueUtils.convertValue(params[2], 0);
            ((MapWidget) params[0]).navigateTo(index, animation);
        } else if (methodId == methodIds.get("navigateToLocation")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing mapview.navigateToLocation() method");
            // Needs exactly four arguments: the widget, a location table, and two flags read from
            // positions 2 and 3.
            if ((params == null) || (params.length != 4)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to mapview.navigateToLocation() method",
                        11001);
            }
            boolean animation =   (Boolean) ValueUtils.convertValue(params[2], 0);
            boolean focus = (Boolean) ValueUtils.convertValue(params[3], 0);
            ((MapWidget) params[0]).navigateToLocation((LuaTable) params[1], animation, focus);
        } else if (methodId == methodIds.get("addPolyline")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPolyline() method");
            if ((params == null) || (params.length != 2)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget addPolyline() method",
                        11001);
            }
            ((MapWidget) params[0]).addPolyline((LuaTable) params[1], true);
        } else if (methodId == methodIds.get("removePolyline")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePolyline() method");
            if ((params == null) || (params.length != 2)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget removePolyline() method",
                        11001);
            }
            ((MapWidget) params[0]).removePolyline((String) params[1]);
        } else if (methodId == methodIds.get("dismissCallout")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing dismissCallout() method");
            // At least the widget must be given. A location table is forwarded only when exactly
            // two arguments arrive; one argument, or three or more, pass null instead.
            if (!((params != null) && (params.length > 0))) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget dismissViewForLocation() method",
                        11001);
            }
            ((MapWidget) params[0]).dismissCallout(params.length == 2 ? (LuaTable) params[1] : null);
        } else if (methodId == methodIds.get("getBounds")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing getBounds() method");
            if ((params == null) || (params.length <= 0)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget getBounds() method",
                        11001);
            }
            // Returns directly instead of going through retval, wrapping the widget's bounds as
            // the single result.
            return new Object[] { ((MapWidget) params[0]).getBounds() };
        } else if (methodId == methodIds.get("clear")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing clear() method");
            if ((params == null) || (params.length != 1)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget clear() method",
                        11001);
            }
            ((MapWidget) params[0]).clear();
        } else if (methodId == methodIds.get("addPolygon")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPolygon() method");
            // Here and in the later table-taking branches, only the second argument's type is
            // checked, and any arguments past it are ignored.
            if ((params == null) || !(params.length > 1) || !(params[1] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget addPolygon() method",
                        11001);
            }
            ((MapWidget) params[0]).addPolygon((LuaTable) params[1], true);
        } else if (methodId == methodIds.get("removePolygon")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePolygon() method");
            // Java null and the script nil are both rejected. Any other value is accepted and
            // turned into an id string with toString, so a number passes as its text form.
            if ((params == null) || !(params.length > 1) || (params[1] == null)
                    || (params[1] == LuaNil.nil)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget removePolygon() method",
                        11001);
            }
            ((MapWidget) params[0]).removePolygon(params[1].toString());
        } else if (methodId == methodIds.get("addCircle")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing addCircle() method");
            if ((params == null) || !(params.length > 1) || !(params[1] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget addCircle() method",
                        11001);
            }
            ((MapWidget) params[0]).addCircle((LuaTable) params[1], true);
        } else if (methodId == methodIds.get("removeCircle")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing removeCircle() method");
            // Same rule as removePolygon: nil or null is refused, and anything else becomes its
            // toString text.
            if ((params == null) || !(params.length > 1) || (params[1] == null)
                    || (params[1] == LuaNil.nil)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget removeCircle() method",
                        11001);
            }
            ((MapWidget) params[0]).removeCircle(params[1].toString());
        } else if (methodId == methodIds.get("addPin")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPin() method");
            if ((params == null) || !(params.length > 1) || !(params[1] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget addPin() method",
                        11001);
            }
            ((MapWidget) params[0]).addPin((LuaTable) params[1]);
        } else if (methodId == methodIds.get("addPins")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPins() method");
            if ((params == null) || !(params.length > 1) || !(params[1] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget addPins() method",
                        11001);
            }
            ((MapWidget) params[0]).addPins((LuaTable) params[1]);
        } else if (methodId == methodIds.get("removePin")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePin() method");
            if ((params == null) || !(params.length > 1) || !(params[1] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget removePin() method",
                        11001);
            }
            ((MapWidget) params[0]).removePin((LuaTable) params[1]);
        } else if (methodId == methodIds.get("removePins")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePins() method");
            if ((params == null) || !(params.length > 1) || !(params[1] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget removePins() method",
                        11001);
            }
            MapWidget map = (MapWidget) params[0];
            LuaTable removePins = (LuaTable) params[1];
            KonyApplication.getLogger().log(3, "LuaMap", " Calling removePins API " + removePins);
            // Walks positions 0 to size()-1 of the table's list and removes each entry as a pin,
            // so a table holding three pin tables leads to three removePin calls. Every entry must
            // be a LuaTable.
            for (int i = 0; i < removePins.size(); i++) {
                map.removePin((LuaTable) removePins.list.get(i));
            }
        } else if (methodId == methodIds.get("updatePin")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing updatePin() method");
            if ((params == null) || !(params.length > 1) || !(params[1] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget updatePin() method",
                        11001);
            }
            ((MapWidget) params[0]).updatePin((LuaTable) params[1]);
        } else if (methodId == methodIds.get("updatePins")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing updatePins() method");
            if ((params == null) || !(params.length > 1) || !(params[1] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget updatePins() method",
                        11001);
            }
            ((MapWidget) params[0]).updatePins((LuaTable) params[1]);
        } else if (methodId == methodIds.get("setCalloutVisibility")) {
            KonyApplication.getLogger().log(0, "JSMapLib", "Executing setCalloutVisibility() method");
            // Needs at least three arguments: the widget, a Boolean visibility flag at position 1
            // and a location table at position 2. This branch is reached synchronously from
            // execute.
            if ((params == null) || !(params.length > 2) || !(params[1] instanceof Boolean)
                    || !(params[2] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget setCalloutVisibility() method",
                        11001);
            }
            ((MapWidget) params[0]).setCalloutVisibility((Boolean) params[1], (LuaTable) params[2]);
        } else if (methodId == methodIds.get("loadRawResourceStyle")) {
            KonyApplication.getLogger().log(1, "JSMapLib", " ENTER kony.map.ui.loadRawResourceStyle");
            // The style argument may be a String, a Java null or the script nil. Any other type,
            // or fewer than two arguments, logs an exit line and throws.
            if ((params == null) || !(params.length > 1)
                    || !((params[1] instanceof String) || (params[1] == null) || (params[1] == LuaNil.nil))) {
                KonyApplication
                        .getLogger()
                        .log(1, "JSMapLib",
                                " EXIT  kony.map.ui.loadRawResourceStyle via invalid args error code : 11001");
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget loadRawResourceStyle() method",
                        11001);
            }
            // With only two arguments, or nil as the third, the style loads without a callback.
            if (!((params.length > 2) && (params[2] != LuaNil.nil))) {
                ((MapWidget) params[0]).loadRawResourceStyle(params[1], null);
            } else {

				// A third argument that is present must be a Function. A Java null there is not
				// treated as nil and throws the callback error.
				if(params[2] instanceof Function) {
					((MapWidget) params[0]).loadRawResourceStyle(params[1], params[2]);
            } else {
					KonyApplication
							.getLogger()
							.log(1, "JSMapLib",
									" EXIT  kony.map.ui.loadRawResourceStyle via expected type-function");
					throw new LuaError("Invalid callback  passed to loadRawResourceStyle,Expected:Type-Function",11001);
				}
            }
            KonyApplication.getLogger().log(1, "JSMapLib", " EXIT kony.map.ui.loadRawResourceStyle");

        } else if (methodId == methodIds.get("setBounds")) {
            // setBounds and fitToBounds log nothing, but they require the same table at position 1
            // as the other table-taking branches.
            if ((params == null) || !(params.length > 1) || !(params[1] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget setBounds() method",
                        11001);
            }
            ((MapWidget) params[0]).setBounds((LuaTable) params[1]);
        } else if (methodId == methodIds.get("fitToBounds")) {
            if ((params == null) || !(params.length > 1) || !(params[1] instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid number of arguments or invalid type of arguments to Map widget fitToBounds() method",
                        11001);
            }
            ((MapWidget) params[0]).fitToBounds((LuaTable) params[1]);
        }
        return retval;
    }

    @Override
    public String getNameSpace() {
        // This is the namespace string the library reports, the same one used in the constructor
        // form noted on createInstance.
        return "kony.ui.Map";
    }
}
