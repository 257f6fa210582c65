/*
 * The JavaScript undefined value as it reaches Java code.
 */
package com.solvavo.vm;

import java.io.Serializable;

public final class JSUndefined implements Serializable {
    public static final JSUndefined jsUndefined = new JSUndefined();

    private JSUndefined() {
    }

    private Object readResolve() {
        return jsUndefined;
    }

    @Override
    public String toString() {
        return "undefined";
    }
}
