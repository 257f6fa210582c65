/*
 * The script nil value. A single instance stands for nil everywhere: in frame slots, as the
 * result of reading an absent table key, and as an argument value.
 */
package com.solvavo.vm;

import java.io.Serializable;

public final class LuaNil implements Serializable {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }

    /** Keeps the single instance across Bundle serialization, so identity checks hold. */
    private Object readResolve() {
        return nil;
    }

    @Override
    public String toString() {
        return "nil";
    }
}
