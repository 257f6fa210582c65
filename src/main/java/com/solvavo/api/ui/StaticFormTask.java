package com.solvavo.api.ui;

/**
 * Runs BlurRegistry's static state reset on whatever thread executes it.
 */
final class StaticFormTask implements Runnable {
    StaticFormTask() {
    }

    @Override
    public final void run() {
        BlurRegistry.resetState();
    }
}
