/*
 * A table that stands for a JavaScript object: it carries the engine's handle of that object.
 */
package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

public class KonyJSObject extends LuaTable {
    protected long jsObject;
    // The persistent handle the VM keeps for this object while a request or task still needs it.
    public long persistentHandle;

    public KonyJSObject() {
        super();
    }

    public void setJSObject(long handle) {
        this.jsObject = handle;
    }

    public long getJSObject() {
        return this.jsObject;
    }
}
