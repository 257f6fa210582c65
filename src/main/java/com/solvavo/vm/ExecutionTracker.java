/*
 * Debug hooks of the interpreter: call entry and finish, line changes and errors. The program
 * never turns tracking on, so the one tracker stays disabled and the executor skips every hook.
 */
package com.solvavo.vm;

final class ExecutionTracker {
    private static final ExecutionTracker tracker = new ExecutionTracker();
    boolean forced;
    boolean countHook;
    boolean lineHook;
    int counter;
    private final boolean enabled = false;

    static ExecutionTracker current() {
        return tracker;
    }

    boolean isDisabled() {
        return !this.enabled;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    void enter(final Function fn, final CallFrame frame) {
    }

    void finish() {
    }

    void onError(final Exception e, final String source, final int line) {
    }

    boolean isNewLine(final String source, final int line) {
        return false;
    }

    void track(final String source, final int line) {
    }

    int getThreshold() {
        return 0;
    }
}
