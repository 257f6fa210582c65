package com.solvavo.api.ui;

import android.view.View;
import android.widget.ListView;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.List;

/**
 * The script's list box ("ListBox"), shown by a ListBoxWidget: a field with the chosen value that
 * opens a dialog listing each {key, value} of its master data; the chosen one's key is in
 * selectedKey, and a choice the user makes in the dialog runs onSelection with the list box on the
 * VM thread.
 */
public class LuaListBox extends ChoiceWidget implements StateListener, ListBoxWidget.OnItemSelectListener {
    public static final String TYPE = "ListBox";

    ListBoxWidget listBox;

    public LuaListBox(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(TYPE, widget, layout, platform);
    }

    @Override
    public View getWidget() {
        if (this.listBox == null) {
            this.listBox = new ListBoxWidget(viewContext());
            this.listBox.setDarkTheme(false);
            this.listBox.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            this.listBox.setStateListener(this);
            this.listBox.itemSelectListener = this;
            this.listBox.setNormalStyle(this.widgetSkin);
            this.widgetView = this.listBox.getRootLayout();
            setWidgetID(this.listBox.container);
            this.widgetState = KONY_WIDGET_RESTORE;
            applyStoredProperties(ChoiceData.MASTER_DATA, ATTR_WIDGET_SET_ENABLED, ATTR_WIDGET_ISVISIBLE);
            this.listBox.attachView();
        }
        return this.widgetView;
    }

    @Override
    boolean applyChoice(String name, Object value) {
        if (name == ChoiceData.MASTER_DATA) {
            this.listBox.clearItems();
            List<String[]> pairs = ChoiceData.pairs(value);
            ListBoxWidget.ListItem[] items = new ListBoxWidget.ListItem[pairs.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new ListBoxWidget.ListItem(pairs.get(i)[0], pairs.get(i)[1]);
            }
            this.listBox.addItems(items);
            applyProperty(ChoiceData.SELECTED_KEY, super.getTable(ChoiceData.SELECTED_KEY));
        } else if (name == ChoiceData.SELECTED_KEY) {
            if (value == LuaNil.nil || this.listBox.selectItemByKey(ChoiceData.text(value)) == null) {
                this.listBox.clearChoices();
                this.listBox.getSelectedItems().clear();
                this.listBox.textView.setText("");
                setTableRaw(ChoiceData.SELECTED_KEY, LuaNil.nil);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    void applyItemSkin() {
        this.listBox.setNormalStyle(this.widgetSkin);
        this.listBox.refreshStyles();
    }

    @Override
    boolean enableItems(boolean enabled) {
        this.listBox.setClickEnabled(enabled);
        return true;
    }

    /** The selection the view reports (the script's or the user's): its key is selectedKey. */
    @Override
    public void updateState(String key, Object value) {
        if (ListBoxWidget.SELECTED_MODEL_KEY.equals(key)) {
            List<?> selected = (List<?>) value;
            setTableRaw(ChoiceData.SELECTED_KEY, selected.isEmpty() ? LuaNil.nil
                    : ((ListBoxWidget.ListItem) selected.get(0)).key);
        }
    }

    /** The user chose an item in the dialog. */
    @Override
    public void onItemSelected(ListBoxWidget view, ListBoxWidget.ListItem selectedItem) {
        ScriptCallback.post(getTable(ChoiceData.ON_SELECTION), this);
    }

    @Override
    public void cleanup() {
        if (this.listBox != null) {
            this.listBox.cleanup();
        }
        this.listBox = null;
        super.cleanup();
    }
}
