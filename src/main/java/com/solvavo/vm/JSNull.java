/*
 * The JavaScript null value as it reaches Java code.
 */
package com.solvavo.vm;

import java.io.Serializable;

public final class JSNull implements Serializable {
    public static final JSNull jsNull = new JSNull();

    private JSNull() {
    }

    private Object readResolve() {
        return jsNull;
    }

    @Override
    public String toString() {
        return "null";
    }
}
