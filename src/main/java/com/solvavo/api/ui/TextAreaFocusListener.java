/*
 * Forwards focus changes on a text area to its script callbacks by posting a message to the main
 * handler. On each change it builds an optional context table from the widget's data source, then
 * picks the focus-gained or focus-lost callback. It sends a message with what = 7 whose bundle
 * carries the widget, the context table if there is one, and flags to hide progress and keep the
 * virtual keyboard open.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class TextAreaFocusListener implements View.OnFocusChangeListener
{
    private TextAreaWidget textArea;
    
    TextAreaFocusListener(final TextAreaWidget textArea) {
        this.textArea = textArea;
    }
    
    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        LuaTable contextTable = null;
        if (this.textArea.dataSource != null) {
            final WidgetDataSource dataSource = this.textArea.dataSource;
            // The context table is built before the branch so both paths share it; it is built
            // even when no callback will use it.
            contextTable = dataSource.buildTable(this.textArea.dataKey, true);
        }
        if (hasFocus) {
            // A callback that is null or LuaNil.nil means nothing is posted for this focus change.
            if (this.textArea.onFocusGainedCallback == LuaNil.nil || this.textArea.onFocusGainedCallback == null) {
                return;
            }
            // Message.obtain reuses a pooled message instead of allocating a new one.
            final Message message = Message.obtain();
            message.what = 7;
            message.obj = this.textArea.onFocusGainedCallback;
            final Bundle bundle = new Bundle(4);
            bundle.putSerializable("key0", this.textArea);
            if (contextTable != null) {
                // Without a data source, "key1" is absent and the bundle holds only the widget and
                // the two flags.
                bundle.putSerializable("key1", contextTable);
            }
            bundle.putSerializable("hideProgress", true);
            bundle.putSerializable("keepVKBOpen", true);
            message.setData(bundle);
            KonyMain.getHandler().sendMessage(message);
        }
        else {
            // The focus-lost path follows the same rules, differing only in which callback is
            // sent.
            if (this.textArea.onFocusLostCallback == LuaNil.nil || this.textArea.onFocusLostCallback == null) {
                return;
            }
            final Message message2 = Message.obtain();
            message2.what = 7;
            message2.obj = this.textArea.onFocusLostCallback;
            final Bundle bundle2 = new Bundle(4);
            bundle2.putSerializable("key0", this.textArea);
            if (contextTable != null) {
                bundle2.putSerializable("key1", contextTable);
            }
            bundle2.putSerializable("hideProgress", true);
            bundle2.putSerializable("keepVKBOpen", true);
            message2.setData(bundle2);
            KonyMain.getHandler().sendMessage(message2);
        }
    }
}
