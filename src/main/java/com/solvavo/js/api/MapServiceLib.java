/*
 * Maps script calls in the map-service namespace onto static MapUtils helpers, choosing each one
 * by the id's position in methodNames and passing the raw argument array through. Each call is
 * logged on entry and on exit.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

import app.layout.MapUtils;

public final class MapServiceLib implements Library {

    private static String[] methodNames = {"searchRoutes", "containsLocation", "decode", "distanceBetween"};

    public static boolean isBusy = false;

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object[] execute(int methodId, Object[] params) {

        Object[] retval = null;
        // The name is read by index before the switch, so an id outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException here.
        KonyApplication.getLogger().log(1,"JSMapServiceLib"," ENTER kony.map." + getMethods()[methodId]);
        switch (methodId) {
            case 0:
                // Any result of searchRoutes is not returned, so retval stays null for this id.
                MapUtils.searchRoutes(params);
                KonyApplication.getLogger().log(1, "JSMapServiceLib", " EXIT kony.map." + getMethods()[methodId]);
                break;
            case 1:
                // The other three ids wrap their single result in a one-element array.
                retval = new Object[] {MapUtils.containsLocation(params)};
                KonyApplication.getLogger().log(1, "JSMapServiceLib", " EXIT kony.map." + getMethods()[methodId]);
                break;
            case 2:
                retval = new Object[] {MapUtils.decode(params)};
                KonyApplication.getLogger().log(1, "JSMapServiceLib", " EXIT kony.map." + getMethods()[methodId]);
                break;
            case 3:
                retval = new Object[] {MapUtils.distanceBetween(params)};
                KonyApplication.getLogger().log(1, "JSMapServiceLib", " EXIT kony.map." + getMethods()[methodId]);
                break;
        }

        return retval;
    }

    @Override
    public String getNameSpace() {
        return "kony.map";
    }
}
