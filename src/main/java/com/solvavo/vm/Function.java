/*
 * A script function value. `function` holds what runs it: a LibraryCall for a Java library
 * method (isLuaFunction false), or the compiled prototype of a script function (isLuaFunction
 * true); a JavaScript function has its engine handle in jsCallback. Subclasses override
 * execute to run Java code as a script callback.
 */
package com.solvavo.vm;

import com.solvavo.vmintf.KonyJSVM;

import java.io.Serializable;

public class Function implements Serializable {
    public Object function;
    public boolean isLuaFunction;
    /** Upvalues of a script function, filled by the interpreter when it creates the closure. */
    public Object[] upvalues;
    /** The interpreter that made this closure; script functions made elsewhere run on the last one made. */
    transient ExecutionState interpreter;
    /** Handle of the JavaScript function this value stands for, 0 when none. */
    protected long jsCallback;

    public Function() {
    }

    public Function(Object impl, boolean isLuaFunction) {
        this.function = impl;
        this.isLuaFunction = isLuaFunction;
    }

    /** A JavaScript function, known by its handle in the engine. */
    public Function(long jsCallback) {
        this.jsCallback = jsCallback;
    }

    /** Runs the function; the result array is null when it returns nothing. */
    public Object[] execute(Object[] args) throws Exception {
        if (this.jsCallback != 0L) {
            return executeJSFunction(this.jsCallback, args, 0);
        }
        if (this.function instanceof LibraryCall) {
            return ((LibraryCall) this.function).execute(args);
        }
        if (this.isLuaFunction) {
            return executeLua(args);
        }
        return null;
    }

    /** Runs the prototype in `function` with its upvalues in a new call frame of the interpreter. */
    Object[] executeLua(Object[] args) throws Exception {
        return ExecutionState.execute(this, args);
    }

    public long getJSCallback() {
        return this.jsCallback;
    }

    /**
     * Calls the JavaScript function of the handle in the engine; the result is null when it
     * returns undefined. The flags are not used by the engine here.
     */
    public Object[] executeJSFunction(long callback, Object[] args, int flags) throws Exception {
        return KonyJSVM.callFunction(callback, null, args);
    }
}
