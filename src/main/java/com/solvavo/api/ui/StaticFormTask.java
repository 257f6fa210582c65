package com.solvavo.api.ui;

/**
 * Runs LuaForm's static state reset on whatever thread executes it.
 */
final class StaticFormTask implements Runnable {
    StaticFormTask() {
    }

    @Override
    public final void run() {
        LuaForm.resetState();
    }
}
