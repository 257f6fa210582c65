/*
 * Backs the script's single-line text box: values live in the widget's table, and getWidget builds
 * an EditFieldWidget lazily, then replays stored properties through applyProperty. Unlike the text
 * area, callbacks are not cached. Each listener reads its key from the table when the event
 * happens, so a newly assigned callback is used at once. The view reports its selection through
 * updateState, and setSelection and getSelection keep the two selection fields in step with it,
 * also while no view exists. The settingText flag separates text the widget writes from the user's
 * typing, so only typing posts the change callback.
 */
package com.solvavo.api.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's text box (TextBox2), shown by an EditFieldWidget: its text, placeholder, input
 * mode, secure entry, maximum length, keyboard style and focus skin, and the text change, done,
 * begin and end editing callbacks, each run on the VM thread. The selection library
 * (TextBoxLib) sets and reads its selection.
 */
public class TextBoxWidget extends LuaWidget implements StateListener {
    public static final String TYPE = "TextBox2";

    public static String textKey = ATTR_WIDGET_LABEL;
    public static String ATTR_PLACEHOLDER = "placeholder";
    public static String ATTR_MAX_TEXT_LENGTH = "maxtextlength";
    public static String ATTR_SECURE_TEXT_ENTRY = "securetextentry";
    public static String ATTR_TEXT_INPUT_MODE = "textinputmode";
    public static String ATTR_KEYBOARD_STYLE = "keyboardstyle";
    public static String ATTR_FOCUS_SKIN = "focusskin";
    public static String ON_TEXT_CHANGE = "ontextchange";
    public static String ON_DONE = "ondone";
    public static String ON_BEGIN_EDITING = "onbeginediting";
    public static String ON_END_EDITING = "onendediting";
    /** State keys the view reports its selection under. */
    public static String SELECTION_START = "selectionstart";
    public static String SELECTION_END = "selectionend";

    static {
        // Runs once at class load; note the camel-case keyboard key is spelled "keyBoardStyle",
        // while placeholder and the text key keep one spelling.
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_MAX_TEXT_LENGTH = "maxTextLength";
            ATTR_SECURE_TEXT_ENTRY = "secureTextEntry";
            ATTR_TEXT_INPUT_MODE = "textInputMode";
            ATTR_KEYBOARD_STYLE = "keyBoardStyle";
            ATTR_FOCUS_SKIN = "focusSkin";
            ON_TEXT_CHANGE = "onTextChange";
            ON_DONE = "onDone";
            ON_BEGIN_EDITING = "onBeginEditing";
            ON_END_EDITING = "onEndEditing";
            SELECTION_START = "selectionStart";
            SELECTION_END = "selectionEnd";
        }
    }

    EditFieldWidget editView;
    /**
     * Last known selection, kept while there is no view; setSelection writes these, and
     * updateState and getSelection refresh them from the view.
     */
    private int selectionStart;
    private int selectionEnd;
    /** Set while the widget itself puts text into the view, so no text change is reported. */
    private boolean settingText;

    public TextBoxWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
    }

    /** A copy of another text box's properties (a clone). */
    protected TextBoxWidget(TextBoxWidget source) {
        // There are no callback fields to copy, because the listeners read callbacks from the
        // table.
        super(source, CopyMode.allEntries());
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public View getWidget() {
        if (this.editView == null) {
            this.editView = new EditFieldWidget(viewContext(), 0);
            this.widgetView = this.editView;
            setWidgetID(this.editView);
            // The widget registers as the view's state listener so selection reports reach
            // updateState.
            this.editView.setListener(this);
            this.editView.addTextWatcher(new ChangeWatcher());
            this.editView.addEditorActionListener(new DoneListener());
            this.editView.setOnFocusChangeListener(new FocusWatcher());
            this.widgetState = KONY_WIDGET_RESTORE;
            // Skins come first, then input mode before secure entry and keyboard style, then
            // placeholder. Text comes before max length, so the limit's store-back sees the text
            // just set; visibility and enabled come last.
            applyStoredProperties(ATTR_WIDGET_SKIN, ATTR_FOCUS_SKIN, ATTR_TEXT_INPUT_MODE, ATTR_SECURE_TEXT_ENTRY,
                    ATTR_KEYBOARD_STYLE, ATTR_PLACEHOLDER, textKey, ATTR_MAX_TEXT_LENGTH, ATTR_WIDGET_ISVISIBLE,
                    ATTR_WIDGET_SET_ENABLED);
            this.editView.attachToParent();
        }
        return this.editView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // Before the view exists the values stay in the table for getWidget to replay. Names are
        // interned and compared by identity with the key fields.
        if (this.editView == null || !(key instanceof String)) {
            return;
        }
        String name = ((String) key).intern();
        if (name == textKey) {
            String text = value == null || value == LuaNil.nil ? "" : value.toString();
            // nil or null becomes an empty string, and the view is written only when its
            // characters differ.
            if (!text.equals(this.editView.getCharacters())) {
                // While the flag is up, ChangeWatcher still stores the text but posts no change
                // callback, so text set by the script does not fire the change callback.
                this.settingText = true;
                this.editView.setText(text);
                this.settingText = false;
                // the view cuts text longer than its maximum length
                setTableRaw(textKey, this.editView.getCharacters());
            }
        } else if (name == ATTR_PLACEHOLDER) {
            this.editView.setHint(value == LuaNil.nil ? null : value.toString());
        } else if (name == ATTR_MAX_TEXT_LENGTH) {
            if (value instanceof Number) {
                // The same flag as for text: a change the view makes while applying the limit is
                // stored but not reported as the user's. Non-numbers are ignored, and 10.7 counts
                // as 10.
                this.settingText = true;
                this.editView.setMaxLength(((Number) value).intValue());
                this.settingText = false;
                setTableRaw(textKey, this.editView.getCharacters());
            }
        } else if (name == ATTR_SECURE_TEXT_ENTRY) {
            // Only true turns password mode on; false, nil or any other value turns it off.
            this.editView.setPasswordMode(Boolean.TRUE.equals(value));
        } else if (name == ATTR_TEXT_INPUT_MODE) {
            // "N" numeric, "A" any text
            this.editView.setMode("N".equals(value) ? 1 : 2);
            // Password mode is set again after the mode when secure entry is stored as true, so
            // changing the input mode alone keeps secure entry on.
            if (Boolean.TRUE.equals(super.getTable(ATTR_SECURE_TEXT_ENTRY))) {
                this.editView.setPasswordMode(true);
            }
        } else if (name == ATTR_KEYBOARD_STYLE) {
            // Only numbers are applied, truncated to an int.
            if (value instanceof Number) {
                this.editView.setInputClass(((Number) value).intValue());
            }
        } else if (name == ATTR_WIDGET_SKIN) {
            this.widgetSkin = app.layout.SkinResolver.resolve(value);
            this.editView.setUnfocusedStyle(this.widgetSkin);
            this.editView.refreshStyles();
        } else if (name == ATTR_FOCUS_SKIN) {
            this.editView.setFocusedStyle(app.layout.SkinResolver.resolve(value));
            this.editView.refreshStyles();
        } else if (name == ATTR_WIDGET_SET_ENABLED || name == ATTR_WIDGET_ENABLE) {
            // Either enable key is accepted; nil counts as enabled, true enables, and anything
            // else disables.
            this.editView.setEnabledState(value == LuaNil.nil || Boolean.TRUE.equals(value));
        } else {
            super.applyProperty(key, value);
        }
    }

    /** The selection the view reports: kept for getSelection. */
    @Override
    public void updateState(String key, Object value) {
        // Keys are compared by identity with the selection fields, so the view must pass those
        // same strings; non-Integer values are ignored.
        if (key == SELECTION_START && value instanceof Integer) {
            this.selectionStart = (Integer) value;
        } else if (key == SELECTION_END && value instanceof Integer) {
            this.selectionEnd = (Integer) value;
        }
    }

    /** setSelection(widget, start, end): the selection from start to end, clamped to the text. */
    public void setSelection(Object[] args) {
        // The length comes from the view once it is built, else from the stored text.
        int length = this.editView != null ? this.editView.getCharacters().length() : super.getTable(textKey).toString().length();
        // args[0] is the widget. start defaults to 0 and end defaults to start, so a missing end
        // gives an empty selection.
        int start = args.length > 1 && args[1] instanceof Number ? ((Number) args[1]).intValue() : 0;
        int end = args.length > 2 && args[2] instanceof Number ? ((Number) args[2]).intValue() : start;
        // Clamps start into 0..length and end into start..length. With length 5, (3, 10) gives
        // 3..5 and (4, 2) gives 4..4. A lone -2 gives 0..0, since end starts at -2 and is raised
        // to the clamped start.
        start = Math.max(0, Math.min(start, length));
        end = Math.max(start, Math.min(end, length));
        // Stored even without a view, so getSelection reports it later.
        this.selectionStart = start;
        this.selectionEnd = end;
        if (this.editView != null) {
            this.editView.setSelection(start, end);
        }
    }

    /** The selection as a table {start, end}. */
    public LuaTable getSelection() {
        // With a view, the live range replaces the stored values; without one, the last set or
        // reported values are returned.
        if (this.editView != null) {
            int[] range = this.editView.getSelectionRange();
            this.selectionStart = range[0];
            this.selectionEnd = range[1];
        }
        LuaTable selection = new LuaTable();
        // Added in sequence as Double values, start first.
        selection.add(Double.valueOf(this.selectionStart));
        selection.add(Double.valueOf(this.selectionEnd));
        return selection;
    }

    @Override
    public void setFocus() {
        // Does nothing before the view exists.
        if (this.editView != null) {
            this.editView.setFocus();
        }
    }

    @Override
    public LuaWidget createClone() {
        TextBoxWidget clone = new TextBoxWidget(this);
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

    /**
     * The user's text goes to the text property and, when it differs from the text before (the
     * view also sets its text again unchanged, as setInputType does), to the text change callback.
     */
    private final class ChangeWatcher implements TextWatcher {
        /**
         * The text before each change, captured in beforeTextChanged and compared in
         * afterTextChanged.
         */
        private String before;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.before = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The table is updated on every change, even while settingText is up. The callback is
            // posted only for changes the widget did not make that alter the text, e.g. "abc" set
            // again unchanged posts nothing.
            TextBoxWidget.this.setTableRaw(textKey, s.toString());
            if (!TextBoxWidget.this.settingText && !s.toString().equals(this.before)) {
                ScriptCallback.post(TextBoxWidget.this.getTable(ON_TEXT_CHANGE), TextBoxWidget.this);
            }
        }
    }

    /** The keyboard's action key (done, go, next...) runs the done callback. */
    private final class DoneListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Only ACTION_DOWN key events, or a null event from an IME action, post the callback.
            // Returning false leaves the action unconsumed, so default handling still runs.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // Read from the table at event time, so the current done value is posted.
            Object callback = TextBoxWidget.this.getTable(ON_DONE);
            ScriptCallback.post(callback, TextBoxWidget.this);
            return false;
        }
    }

    private final class FocusWatcher implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus posts the begin-editing callback and losing it posts the end-editing
            // one, each read from the table at that moment.
            ScriptCallback.post(TextBoxWidget.this.getTable(hasFocus ? ON_BEGIN_EDITING : ON_END_EDITING), TextBoxWidget.this);
        }
    }
}
