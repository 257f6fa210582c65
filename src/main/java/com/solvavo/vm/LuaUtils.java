/*
 * Helpers of the interpreter: instruction field extraction and turning any Throwable into a
 * LuaError for the error listeners.
 */
package com.solvavo.vm;

public final class LuaUtils {
    /** Code given to errors that did not come from a script library. */
    static final int UNEXPECTED_ERROR = 1000;

    private LuaUtils() {
    }

    /** Bits from..to-1 of word, shifted down to bit 0. */
    public static int bits(int word, int from, int to) {
        int width = to - from;
        if (width >= 32) {
            return word >>> from;
        }
        return (word >>> from) & ((1 << width) - 1);
    }

    /** A LuaError is returned as it is; anything else becomes an "Error" carrying its text. */
    public static LuaError toLuaError(Throwable t) {
        if (t instanceof LuaError) {
            return (LuaError) t;
        }
        return new LuaError(UNEXPECTED_ERROR, "Error", String.valueOf(t));
    }
}
