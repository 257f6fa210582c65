/*
 * Calls the widget's cleanup when run; the form argument is not kept.
 */
package com.solvavo.api.ui;

final class WidgetCleanupTask implements Runnable {
    private LuaWidget widget;

    WidgetCleanupTask(LuaForm form, LuaWidget target) {
        this.widget = target;
    }

    @Override
    public final void run() {
        this.widget.cleanup();
    }
}
