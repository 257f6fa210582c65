/*
 * Calls the form's Lua progress callback each time the scroll state changes.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class ProgressListener implements FormLayout.ScrollStateListener {
    private LuaForm form;

    ProgressListener(LuaForm r) {
        this.form = r;
    }

    @Override
    public final void onScrollStateChanged(boolean value) {
        // The callback is looked up again on each change and stored in form.progressFunction,
        // which becomes null when it is nil.
        Object obj = this.form.lookupValue(LuaForm.CALLBACK_KEY);
        this.form.progressFunction = obj != LuaNil.nil ? (Function) obj : null;
        if (this.form.progressFunction != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = this.form.progressFunction;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", this.form);
            // key1 is 1.0 when the value is false and 2.0 when it is true; hideProgress is always
            // false here.
            bundle.putDouble("key1", !value ? 1.0d : 2.0d);
            bundle.putSerializable("hideProgress", Boolean.valueOf(false));
            msg.setData(bundle);
            KonyMain.getMainHandler().sendMessage(msg);
        }
    }
}
