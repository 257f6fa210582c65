/*
 * Lets scripts create NativeContainer widgets and ask one for its container view, which comes back
 * as the widget's own JS object array.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.NativeContainer;
import com.solvavo.libintf.JSLibrary;

import java.util.HashMap;

import runtime.ValueUtils;

public final class NativeContainerLib extends JSLibrary {
    private static String[] methodNames = {
        "getContainerView"
    };

    /**
     * Filled in the constructor. execute matches the incoming id against the entry for
     * getContainerView and returns null for any other id.
     */
    private HashMap<String, Integer> methodIds;

    public NativeContainerLib() {
        methodIds = ValueUtils.buildMethodIdMap(this);
    }

    /** Makes the script's native container ("new kony.ui.NativeContainer(conf)"). */
    @Override
    public Object createInstance(Object[] args, long handle) {
        return new NativeContainer(WidgetCreationLib.table(args, 0));
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object[] execute(int methodId, Object[] params) {
        Object[] retVal = null;
        if (methodId == methodIds.get("getContainerView")) {
            KonyApplication.getLogger().log(0, "JSNativeContainerLib", "Executing getContainerView method");
            // params[0] must be the NativeContainer. Its array is returned as the result itself,
            // not wrapped in another array.
            retVal = ((NativeContainer) params[0]).getJsObjectArray();
        }
         return retVal;
    }

    @Override
    public String getNameSpace() {
        return "kony.ui.NativeContainer";
    }
}
