/*
 * Exposes a metrics service to scripts through three methods that are chosen by index.
 * createInstance builds a MetricsService and binds it to the script object handle. execute then
 * casts the first argument back to that service before forwarding each call.
 */
package com.solvavo.js.api;

import com.solvavo.apm.MetricsService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class MetricsLib extends JSLibrary{
    /**
     * Positions in this array are the indices that execute switches on, so reordering or inserting
     * names changes which case runs.
     */
    private static String[] methodNames = new String[]{"initWithServiceDoc", "getMetricsService", "setClientParams"};

    public MetricsLib() {
    }

    public final String[] getMethods() {
        return methodNames;
    }

    public final Object createInstance(Object[] args, long jsObject) {
        KonyJSObject service = new MetricsService();
        service.setJSObject(jsObject);
        return service;
    }

    public final Object[] execute(int methodIndex, Object[] args) {
        switch(methodIndex) {
            case 0:
                // Needs at least four arguments, the instance plus three more, and the fourth must
                // be a table. The whole args array, instance included, is forwarded.
                if(args.length <= 3) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to initWithServiceDoc()");
                } else if(args[3] instanceof LuaTable) {
                    ((MetricsService)args[0]).initWithServiceDoc(args);
                    return null;
                } else {
                    throw new LuaError(101, "Error", "Invalid type of parameters to initWithServiceDoc()");
                }
            case 1:
                // The result is wrapped in a one-element array. With no arguments the case breaks
                // out and null is returned.
                if(args.length > 0) {
                    return new Object[]{((MetricsService)args[0]).getMetricsService()};
                }
                break;
            case 2:
                // Only the table's map is handed over. A missing or non-table second argument is
                // ignored, and null is returned.
                if(args.length > 1 && args[1] instanceof LuaTable) {
                    ((MetricsService)args[0]).setClientParams(((LuaTable)args[1]).map);
                    return null;
                }
        }

        return null;
    }

    public final String getNameSpace() {
        return null;
    }
}
