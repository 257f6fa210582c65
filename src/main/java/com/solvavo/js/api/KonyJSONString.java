/*
 * Wraps JSON text, its metadata table and a native JavaScript object handle that the script engine
 * fills in through setJSObject. parse and cleanup hand this object to the engine. cleanup resets
 * the handle to zero, so finalize posts a release task only for a handle that is still held.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.MessageHandler;
import com.solvavo.vm.ReleaseJSObjectTask;

public class KonyJSONString {
    private String content = null;
    private LuaTable metaData = null;
    private MessageHandler handler = null;
    /**
     * Zero means no native object is held.
     */
    private long jsObject;

    public KonyJSONString(String content, LuaTable metaData) {
        this.content = content;
        this.metaData = metaData;
        this.jsObject = 0L;
        // The handler is captured at construction, so finalize can post the release task later
        // without looking it up.
        this.handler = KonyMain.getMessageHandler();
    }

    @Override
    public String toString() {
        return this.content;
    }

    public boolean parse() {
        return KonyMain.getScriptEngine().parseJson(this);
    }

    public void cleanup() {
        KonyMain.getScriptEngine().sendJson(this);
        this.jsObject = 0L;
    }

    public String getContent() {
        return this.content;
    }

    public LuaTable getMetaData() {
        return this.metaData;
    }

    public void setJSObject(long jsObj) {
        this.jsObject = jsObj;
    }

    public long getJSObject() {
        return this.jsObject;
    }

    @Override
    protected void finalize() throws Throwable {
        if(this.jsObject != 0L) {
            // The release is posted through the handler instead of being done here on the
            // finalizer thread.
            this.handler.post(new ReleaseJSObjectTask(this.jsObject));
        }

    }
}
