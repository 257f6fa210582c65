/*
 * Builds a KonyLabel lazily on the first getWidget call and pushes the label's stored properties
 * into it. Later property changes go to it through applyProperty, which names each property it
 * handles and passes the rest to LuaWidget. Clones copy every table entry and then the properties.
 * cleanup drops the view so that the next getWidget call rebuilds it.
 */
package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;

import app.layout.SkinResolver;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's label: a KonyLabel (in its wrapper layout) with the label's text, skin, focus skin,
 * content alignment, padding, margin, enabled state and visibility.
 */
public class LabelWidget extends LuaWidget {
    public static final String TYPE = "Label";

    /**
     * This is not final because the static block swaps in the camel case key when the app uses
     * that API.
     */
    public static String ATTR_FOCUS_SKIN = "focusskin";

    static {
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_FOCUS_SKIN = "focusSkin";
        }
    }

    KonyLabel label;

    public LabelWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
    }

    /** A copy of another label's properties (a clone). */
    protected LabelWidget(LabelWidget source) {
        super(source, CopyMode.allEntries());
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /** The wrapper holding the label: the view a container places. */
    @Override
    public View getWidget() {
        // applyProperty ignores everything while label is null, so the stored values are replayed
        // here once the view exists.
        if (this.label == null) {
            this.label = new KonyLabel(viewContext());
            this.widgetView = this.label.getWrapper();
            setWidgetID(this.label);
            this.widgetState = KONY_WIDGET_RESTORE;
            applyStoredProperties(ATTR_WIDGET_SKIN, ATTR_FOCUS_SKIN, ATTR_WIDGET_CONTENT_ALIGNMENT, ATTR_WIDGET_PADDING,
                    ATTR_WIDGET_MARGIN, ATTR_WIDGET_LABEL, ATTR_WIDGET_SET_ENABLED, ATTR_WIDGET_ISVISIBLE);
            this.label.attachToParent();
        }
        return this.widgetView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        if (this.label == null || !(key instanceof String)) {
            return;
        }
        // Interning lets the name be compared with == against the attribute name constants.
        String name = ((String) key).intern();
        if (name == ATTR_WIDGET_LABEL) {
            this.label.setLabelText(value == null || value == LuaNil.nil ? "" : value.toString());
        } else if (name == ATTR_WIDGET_SKIN) {
            this.widgetSkin = SkinResolver.resolve(value);
            this.label.setNormalStyle(this.widgetSkin);
            this.label.applyBackground();
            // Setting the current text again makes it go through setLabelText under the new normal
            // style.
            this.label.setLabelText(this.label.getText().toString());
        } else if (name == ATTR_FOCUS_SKIN) {
            this.label.setFocusStyle(SkinResolver.resolve(value));
        } else if (name == ATTR_WIDGET_CONTENT_ALIGNMENT) {
            this.label.setGravity(toGravity(value));
        } else if (name == ATTR_WIDGET_PADDING) {
            this.label.setPaddings(convertPaddingToPixels(value, getParent()));
        } else if (name == ATTR_WIDGET_MARGIN) {
            this.label.setMargins(convertMarginsToPixels(value, getParent()));
        } else if (name == ATTR_WIDGET_ISVISIBLE || name == ATTR_WIDGET_VISIBLE) {
            // Only Boolean.TRUE shows the label; nil or any other value hides it.
            setVisibility(Boolean.TRUE.equals(value));
        } else if (name == ATTR_WIDGET_SET_ENABLED || name == ATTR_WIDGET_ENABLE) {
            // nil counts as enabled. The result is stored under ATTR_WIDGET_SET_ENABLED whichever
            // alias was set.
            boolean enabled = value == LuaNil.nil || Boolean.TRUE.equals(value);
            setTableRaw(ATTR_WIDGET_SET_ENABLED, enabled);
            this.label.setEnabled(enabled);
        } else {
            super.applyProperty(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        setTableRaw(ATTR_WIDGET_ISVISIBLE, visible);
        if (this.label != null) {
            this.label.setVisibilityState(-1, toVisibility(visible));
        }
    }

    @Override
    public LuaWidget createClone() {
        LabelWidget clone = new LabelWidget(this);
        clone.copyProperties(this);
        return clone;
    }

    /** A content alignment (constants WIDGET_ALIGN_*, 1 top left to 9 bottom right) as a gravity. */
    static int toGravity(Object alignment) {
        // With value 4 (also the default for a non-number), the vertical part is CENTER_VERTICAL
        // and the column is 0, giving LEFT. With value 9, the result is BOTTOM|RIGHT because the
        // column is 8 % 3 = 2. With value 0, the vertical part is TOP and the column is -1, which
        // falls to RIGHT.
        int value = alignment instanceof Number ? ((Number) alignment).intValue() : 4;
        int vertical = value <= 3 ? Gravity.TOP : value <= 6 ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
        int column = (value - 1) % 3;
        int horizontal = column == 0 ? Gravity.LEFT : column == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
        return vertical | horizontal;
    }

    @Override
    public void cleanup() {
        if (this.label != null) {
            this.label.cleanup();
        }
        // With label null again, the next getWidget call creates a fresh label and replays the
        // stored properties.
        this.label = null;
        this.widgetView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }
}
