/*
 * getWidget builds the StateButton once, then passes the keys it needs to applyStoredProperties.
 * applyProperty does nothing until that button exists. cleanup drops the view and marks the widget
 * for backup, so a later getWidget builds a new button. Clones go through the copy constructor and
 * then copyProperties.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.layout.SkinResolver;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's button: a StateButton (in its container layout) with the button's text, skin,
 * focus skin, content alignment, padding, margin, enabled state and visibility; a click runs the
 * onClick function with the button on the VM thread.
 */
public class ButtonWidget extends LuaWidget {
    public static final String TYPE = "Button";

    /**
     * These are lower-case keys by default; the static block swaps in camel case for camel-case
     * apps, and it runs before any instance can read them.
     */
    public static String ATTR_FOCUS_SKIN = "focusskin";
    public static String ON_CLICK = "onclick";

    static {
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_FOCUS_SKIN = "focusSkin";
            ON_CLICK = "onClick";
        }
    }

    StateButton button;

    public ButtonWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
    }

    /** A copy of another button's properties (a clone). */
    protected ButtonWidget(ButtonWidget source) {
        super(source, CopyMode.allEntries());
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /** The container holding the button: the view a container places. */
    @Override
    public View getWidget() {
        if (this.button == null) {
            this.button = new StateButton(viewContext());
            this.widgetView = this.button.getContainerView();
            setWidgetID(this.button);
            this.button.setOnClickListener(new ClickHandler());
            // The restore state is set, and the button already exists, before the stored
            // properties are applied, because applyProperty returns early while the button is
            // null.
            this.widgetState = KONY_WIDGET_RESTORE;
            applyStoredProperties(ATTR_WIDGET_SKIN, ATTR_FOCUS_SKIN, ATTR_WIDGET_CONTENT_ALIGNMENT, ATTR_WIDGET_PADDING,
                    ATTR_WIDGET_MARGIN, ATTR_WIDGET_LABEL, ATTR_WIDGET_SET_ENABLED, ATTR_WIDGET_ISVISIBLE);
            this.button.attachToParent();
        }
        return this.widgetView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        if (this.button == null || !(key instanceof String)) {
            return;
        }
        // Interning lets the branches compare with == against the key constants, which are all
        // string literals and so already interned.
        String name = ((String) key).intern();
        if (name == ATTR_WIDGET_LABEL) {
            // Null or nil text shows as an empty label rather than the word nil.
            this.button.setText(value == null || value == LuaNil.nil ? "" : value.toString());
        } else if (name == ATTR_WIDGET_SKIN) {
            this.widgetSkin = SkinResolver.resolve(value);
            this.button.setNormalStyle(this.widgetSkin);
            this.button.refreshBackground();
        } else if (name == ATTR_FOCUS_SKIN) {
            ViewStyle focus = SkinResolver.resolve(value);
            this.button.setFocusedStyle(focus);
            this.button.setPressedStyle(focus);
            this.button.refreshBackground();
        } else if (name == ATTR_WIDGET_CONTENT_ALIGNMENT) {
            this.button.setGravity(LabelWidget.toGravity(value));
        } else if (name == ATTR_WIDGET_PADDING) {
            // Padding and margin are converted to pixels against the current parent, so the result
            // depends on getParent when the property is applied.
            this.button.setPaddingRects(convertPaddingToPixels(value, getParent()));
            this.button.refreshBackground();
        } else if (name == ATTR_WIDGET_MARGIN) {
            this.button.setInsets(convertMarginsToPixels(value, getParent()));
        } else if (name == ATTR_WIDGET_ISVISIBLE || name == ATTR_WIDGET_VISIBLE) {
            setVisibility(Boolean.TRUE.equals(value));
        } else if (name == ATTR_WIDGET_SET_ENABLED || name == ATTR_WIDGET_ENABLE) {
            // Nil and true enable the button; false or any other value, such as 1, disables it.
            // The result is written back as a boolean under ATTR_WIDGET_SET_ENABLED even when
            // ATTR_WIDGET_ENABLE was set.
            boolean enabled = value == LuaNil.nil || Boolean.TRUE.equals(value);
            setTableRaw(ATTR_WIDGET_SET_ENABLED, enabled);
            this.button.setInteractive(enabled);
            this.button.refreshBackground();
        } else {
            super.applyProperty(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        setTableRaw(ATTR_WIDGET_ISVISIBLE, visible);
        if (this.button != null) {
            this.button.setVisibilityState(-1, toVisibility(visible));
        }
    }

    @Override
    public LuaWidget createClone() {
        ButtonWidget clone = new ButtonWidget(this);
        clone.copyProperties(this);
        return clone;
    }

    @Override
    public void cleanup() {
        if (this.button != null) {
            this.button.cleanup();
        }
        this.button = null;
        this.widgetView = null;
        // The backup state and the null view make a later getWidget build a fresh button.
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    /** A click runs onClick(button) on the VM thread. */
    private final class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            reportUIEvent("Touch", "Button_onClick");
            // onClick is looked up at click time, so replacing it in the script takes effect
            // without rebuilding the view.
            ScriptCallback.post(ButtonWidget.this.getTable(ON_CLICK), ButtonWidget.this);
        }
    }
}
