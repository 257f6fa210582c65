/*
 * Maps an uncaught Throwable to the LuaError the error listeners report.
 */
package com.solvavo.vm;

public final class ErrorMapper {
    private ErrorMapper() {
    }

    public static LuaError toLuaError(Throwable t) {
        return LuaUtils.toLuaError(t);
    }
}
