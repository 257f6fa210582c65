/*
 * Mirrors each edit of a text area into the widget's text property and, where configured, into
 * segment row data, then reports the change to a script callback through the main handler.
 * beforeTextChanged and afterTextChanged do nothing, so all work happens in onTextChanged. The
 * stored property and the segment data are updated before the suppression check, so a skipped
 * change is still recorded and only the callback message is withheld.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class TextAreaTextWatcher implements TextWatcher
{
    private TextAreaWidget textArea;
    
    TextAreaTextWatcher(final TextAreaWidget textArea) {
        this.textArea = textArea;
    }
    
    @Override
    public final void afterTextChanged(final Editable editable) {
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        KonyApplication.getLogger().log(0, "LuaTextArea2", "onTextChanged new string" + charSequence.toString());
        // The property gets the full current text, not just the changed range.
        this.textArea.setPropertyValue(TextAreaWidget.textKey, charSequence.toString());
        // Segment data is updated only when the parent is a flex container and both the listener
        // and its holder are set; the listener gets a one-entry table keyed by the text key.
        if (this.textArea.isParentTypeFlex() && this.textArea.segUIWidgetDataChangeListener != null && this.textArea.mSegUIWidgetDataChangeHolder != null) {
            final LuaTable luaTable = new LuaTable();
            luaTable.setTable(TextAreaWidget.textKey, charSequence.toString());
            this.textArea.segUIWidgetDataChangeListener.onWidgetDataChanged(this.textArea, this.textArea.mSegUIWidgetDataChangeHolder, luaTable);
        }
        LuaTable contextTable = null;
        if (this.textArea.dataSource != null) {
            final WidgetDataSource dataSource = this.textArea.dataSource;
            contextTable = dataSource.buildTable(this.textArea.dataKey, true);
        }
        // A change the edit view flagged to be skipped is consumed once and not reported
        if (this.textArea.editView.suppressTextChange && count == before) {
            // The flag clears only on a change that keeps the length, e.g. 3 characters replaced
            // by 3; an insert of 1 character with 0 removed leaves the flag set and is reported.
            this.textArea.editView.suppressTextChange = false;
            return;
        }
        // Only a null callback skips the report here.
        if (this.textArea.onTextChangeCallback != null) {
            final Message message = Message.obtain();
            // The message uses what = 1, and "key1" carries the whole new text.
            message.what = 1;
            message.obj = this.textArea.onTextChangeCallback;
            final Bundle bundle = new Bundle(5);
            bundle.putSerializable("key0", this.textArea);
            bundle.putSerializable("key1", charSequence.toString());
            if (contextTable != null) {
                // The context table goes under "key2" only when the widget has a data source.
                bundle.putSerializable("key2", contextTable);
            }
            bundle.putSerializable("hideProgress", true);
            bundle.putSerializable("keepVKBOpen", true);
            message.setData(bundle);
            KonyMain.getHandler().sendMessage(message);
        }
    }
}
