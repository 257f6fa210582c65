package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;

/** Runs a form's function with the form as its argument (on the VM thread). */
final class FormListenerTask implements Runnable {
    private final Function function;
    private final LuaForm form;

    FormListenerTask(Function function, LuaForm form) {
        this.function = function;
        this.form = form;
    }

    @Override
    public final void run() {
        try {
            this.function.execute(new Object[] {this.form});
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "LuaForm", "form listener failed: " + e);
        }
    }
}
