package com.solvavo.api.ui;

import app.layout.SkinResolver;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * What the script's choice widgets (check box group, radio button group, list box, picker, switch)
 * do alike: their construction, their skin and enabled state reaching the items, and the report
 * of a selection the user made.
 */
abstract class ChoiceWidget extends LuaWidget {
    private final String type;

    ChoiceWidget(String type, LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        this.type = type;
        init(widget, layout, platform);
    }

    @Override
    public String getType() {
        return this.type;
    }

    /** Applies a property of the widget's own; false for one it leaves to LuaWidget. */
    abstract boolean applyChoice(String name, Object value);

    /** Draws the items with the widget's skin, just resolved. */
    abstract void applyItemSkin();

    /** Lets the items, not only their container, follow the enabled state; false if they have none. */
    boolean enableItems(boolean enabled) {
        return false;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        if (this.widgetView == null || !(key instanceof String)) {
            return;
        }
        String name = ((String) key).intern();
        if (name == ATTR_WIDGET_SKIN) {
            this.widgetSkin = SkinResolver.resolve(value);
            applyItemSkin();
        } else if ((name == ATTR_WIDGET_SET_ENABLED || name == ATTR_WIDGET_ENABLE)
                && enableItems(value == LuaNil.nil || Boolean.TRUE.equals(value))) {
            super.applyProperty(key, value);
        } else if (!applyChoice(name, value)) {
            super.applyProperty(key, value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.widgetView != null) {
            enableItems(enabled);
        }
    }

    /** Keeps the selection the user made under key and runs onSelection with the widget on the VM thread. */
    void reportSelection(String key, Object value) {
        setTableRaw(key, value);
        ScriptCallback.post(getTable(ChoiceData.ON_SELECTION), this);
    }
}
