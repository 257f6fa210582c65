/*
 * Told of script errors (onError) and of failures with a code and their cause (onFailure).
 */
package com.solvavo.libintf;

import com.solvavo.vm.LuaError;

public interface ErrorListener {
    void onError(LuaError error);

    void onFailure(int code, Throwable t);
}
