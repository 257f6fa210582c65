/*
 * Backs the script's multi-line text area: property values live in the widget's table, and
 * getWidget builds a TextInputWidget lazily, then replays the stored properties through
 * applyProperty in a fixed order. The four script callbacks are cached in fields. The constructor
 * fills them, and setTable refreshes one whenever its key is written, so the listeners read a
 * field instead of the table. cleanup drops the view, so the next getWidget builds a new view and
 * applies the stored values again.
 */
package com.solvavo.api.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's text area (TextArea2), shown by a multi-line TextInputWidget: its text,
 * placeholder, input mode, secure entry, maximum length and focus skin, and the text change
 * (TextAreaTextWatcher), focus (TextAreaFocusListener) and done callbacks, run on the VM thread.
 */
public class TextAreaWidget extends LuaWidget {
    public static final String TYPE = "TextArea2";

    public static String textKey = ATTR_WIDGET_LABEL;
    public static String ATTR_PLACEHOLDER = "placeholder";
    public static String ATTR_MAX_TEXT_LENGTH = "maxtextlength";
    public static String ATTR_SECURE_TEXT_ENTRY = "securetextentry";
    public static String ATTR_TEXT_INPUT_MODE = "textinputmode";
    public static String ATTR_FOCUS_SKIN = "focusskin";
    public static String ATTR_EDITABLE = "editable";
    public static String ON_TEXT_CHANGE = "ontextchange";
    public static String ON_DONE = "ondone";
    public static String ON_BEGIN_EDITING = "onbeginediting";
    public static String ON_END_EDITING = "onendediting";

    static {
        // Runs once at class load and switches the keys to camel case for apps using that API;
        // placeholder, editable and the text key keep the same spelling either way.
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_MAX_TEXT_LENGTH = "maxTextLength";
            ATTR_SECURE_TEXT_ENTRY = "secureTextEntry";
            ATTR_TEXT_INPUT_MODE = "textInputMode";
            ATTR_FOCUS_SKIN = "focusSkin";
            ON_TEXT_CHANGE = "onTextChange";
            ON_DONE = "onDone";
            ON_BEGIN_EDITING = "onBeginEditing";
            ON_END_EDITING = "onEndEditing";
        }
    }

    TextInputWidget editView;
    Object onTextChangeCallback;
    Object onFocusGainedCallback;
    Object onFocusLostCallback;
    Object onDoneCallback;

    public TextAreaWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
        // The callbacks are read only after init has taken in the script's tables.
        this.onTextChangeCallback = callbackOf(ON_TEXT_CHANGE);
        this.onFocusGainedCallback = callbackOf(ON_BEGIN_EDITING);
        this.onFocusLostCallback = callbackOf(ON_END_EDITING);
        this.onDoneCallback = callbackOf(ON_DONE);
    }

    /** A copy of another text area's properties (a clone). */
    protected TextAreaWidget(TextAreaWidget source) {
        // The cached callbacks are plain fields outside the table, so copying entries does not
        // carry them and they are copied by hand.
        super(source, CopyMode.allEntries());
        this.onTextChangeCallback = source.onTextChangeCallback;
        this.onFocusGainedCallback = source.onFocusGainedCallback;
        this.onFocusLostCallback = source.onFocusLostCallback;
        this.onDoneCallback = source.onDoneCallback;
    }

    private Object callbackOf(String key) {
        // An unset key comes back as LuaNil.nil; it is turned into null, so each cached field
        // holds either a callback value or null.
        Object value = super.getTable(key);
        return value != LuaNil.nil ? value : null;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /** The text the user typed, stored without being applied back to the view. */
    final void setPropertyValue(String key, Object value) {
        setTableRaw(key, value);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // After the table is updated, a write to a callback key refreshes its cached field, so
        // assigning nil clears it and a new function is used from the next event on.
        if (ON_TEXT_CHANGE.equals(key)) {
            this.onTextChangeCallback = callbackOf(ON_TEXT_CHANGE);
        } else if (ON_BEGIN_EDITING.equals(key)) {
            this.onFocusGainedCallback = callbackOf(ON_BEGIN_EDITING);
        } else if (ON_END_EDITING.equals(key)) {
            this.onFocusLostCallback = callbackOf(ON_END_EDITING);
        } else if (ON_DONE.equals(key)) {
            this.onDoneCallback = callbackOf(ON_DONE);
        }
    }

    @Override
    public View getWidget() {
        // The view is built once and kept until cleanup.
        if (this.editView == null) {
            this.editView = new TextInputWidget(viewContext(), false);
            this.widgetView = this.editView;
            setWidgetID(this.editView);
            // Mode 2 is the same default applyProperty uses for any input mode other than "N".
            this.editView.setMultiLine();
            this.editView.setMode(2);
            this.editView.addTextWatcher(new TextAreaTextWatcher(this));
            this.editView.setOnFocusChangeListener(new TextAreaFocusListener(this));
            this.editView.setEditorActionListener(new DoneListener());
            this.widgetState = KONY_WIDGET_RESTORE;
            // Stored values are replayed in this order: input mode comes before secure entry, so a
            // true secure entry's mode 0 is the last mode set. Text comes before max length, which
            // then stores back whatever text the view holds.
            applyStoredProperties(ATTR_WIDGET_SKIN, ATTR_FOCUS_SKIN, ATTR_TEXT_INPUT_MODE, ATTR_SECURE_TEXT_ENTRY,
                    ATTR_PLACEHOLDER, ATTR_MAX_TEXT_LENGTH, textKey, ATTR_EDITABLE, ATTR_WIDGET_ISVISIBLE);
            this.editView.attach();
        }
        return this.editView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // Before the view exists only the table holds values, and getWidget replays them later.
        // Names are interned and compared by identity with the key fields.
        if (this.editView == null || !(key instanceof String)) {
            return;
        }
        String name = ((String) key).intern();
        if (name == textKey) {
            // nil or null shows as an empty string. The view is touched only when its characters
            // differ, and suppressTextChange is raised just for the duration of setText.
            String text = value == null || value == LuaNil.nil ? "" : value.toString();
            if (!text.equals(this.editView.getCharacters())) {
                this.editView.suppressTextChange = true;
                this.editView.setText(text);
                this.editView.suppressTextChange = false;
                // Stores the view's characters rather than the requested text, so the table
                // matches what the view holds.
                setTableRaw(textKey, this.editView.getCharacters());
            }
        } else if (name == ATTR_PLACEHOLDER) {
            this.editView.setHint(value == LuaNil.nil ? null : value.toString());
        } else if (name == ATTR_MAX_TEXT_LENGTH) {
            // Non-numbers are ignored, and a number is truncated, e.g. 10.7 becomes 10. The table
            // then takes the view's characters again in case the limit changed them.
            if (value instanceof Number) {
                this.editView.suppressTextChange = true;
                this.editView.setMaxLength(((Number) value).intValue());
                this.editView.suppressTextChange = false;
                setTableRaw(textKey, this.editView.getCharacters());
            }
        } else if (name == ATTR_SECURE_TEXT_ENTRY) {
            // Secure entry wins over input mode: true selects mode 0. False or any other value
            // goes back to mode 1 for input mode "N" and mode 2 otherwise.
            if (Boolean.TRUE.equals(value)) {
                this.editView.setMode(0);
            } else {
                this.editView.setMode("N".equals(super.getTable(ATTR_TEXT_INPUT_MODE)) ? 1 : 2);
            }
        } else if (name == ATTR_TEXT_INPUT_MODE) {
            // Skipped while secure entry is true, so setting input mode "N" on a secure area keeps
            // mode 0.
            if (!Boolean.TRUE.equals(super.getTable(ATTR_SECURE_TEXT_ENTRY))) {
                this.editView.setMode("N".equals(value) ? 1 : 2);
            }
        } else if (name == ATTR_EDITABLE) {
            // nil (unset) or true makes the area editable; false or any other value makes it
            // read-only.
            this.editView.setEditable(value == LuaNil.nil || Boolean.TRUE.equals(value));
        } else if (name == ATTR_WIDGET_SKIN) {
            // The normal skin is also kept in widgetSkin; both skin branches refresh the view's
            // styles after setting one.
            this.widgetSkin = app.layout.SkinResolver.resolve(value);
            this.editView.setUnfocusedStyle(this.widgetSkin);
            this.editView.refreshStyles();
        } else if (name == ATTR_FOCUS_SKIN) {
            this.editView.setFocusedStyle(app.layout.SkinResolver.resolve(value));
            this.editView.refreshStyles();
        } else {
            super.applyProperty(key, value);
        }
    }

    @Override
    public void setFocus() {
        // Does nothing before getWidget has built the view.
        if (this.editView != null) {
            this.editView.setFocus();
        }
    }

    @Override
    public LuaWidget createClone() {
        TextAreaWidget clone = new TextAreaWidget(this);
        clone.copyProperties(this);
        return clone;
    }

    @Override
    public void cleanup() {
        if (this.editView != null) {
            this.editView.cleanup();
        }
        // With editView null again, the next getWidget builds a fresh view and replays the stored
        // values.
        this.editView = null;
        this.widgetView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    /** The keyboard's action key runs the done callback. */
    private final class DoneListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Key events other than ACTION_DOWN are ignored, so a key press posts the callback
            // once and not again on release; a null event, as an IME action sends, passes.
            // Returning false leaves the action unconsumed, so the platform's default handling
            // still runs.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            ScriptCallback.post(TextAreaWidget.this.onDoneCallback, TextAreaWidget.this);
            return false;
        }
    }
}
