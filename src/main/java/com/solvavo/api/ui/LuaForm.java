package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.layout.ScrollableWidget;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The script's form: a flex container whose view is a FormLayout holding the title, header,
 * footer and the content with the widgets added to the form. Showing it puts that layout on
 * screen through KonyMain.showForm; before the Activity exists the form id waits in
 * KonyMain.pendingFormId. getInstance() is the form shown last.
 */
public class LuaForm extends ScrollableWidget {
    private static final String TAG = "LuaForm";
    public static final String TYPE_FORM = "Form";

    public static String ATTR_FORM_TITLE = "title";
    /** The table of header and footer animation callbacks, and its keys. */
    public static String ANIM_STATE_KEY = "headerfooteranimation";
    public static String HEADER_SHOW_KEY = "onheadershow";
    public static String FOOTER_SHOW_KEY = "onfootershow";
    public static String HEADER_HIDE_KEY = "onheaderhide";
    public static String FOOTER_HIDE_KEY = "onfooterhide";
    /** The function told of the content's scroll state. */
    public static String CALLBACK_KEY = "onscrollstatechange";
    /** The function run once the form is on screen. */
    public static String LISTENER_KEY = "postshow";
    /** The function the back key runs while the form is shown. */
    public static String BACK_KEY = "ondeviceback";

    static {
        if (KonyMain.usesCamelCaseApi()) {
            ANIM_STATE_KEY = "headerFooterAnimation";
            HEADER_SHOW_KEY = "onHeaderShow";
            FOOTER_SHOW_KEY = "onFooterShow";
            HEADER_HIDE_KEY = "onHeaderHide";
            FOOTER_HIDE_KEY = "onFooterHide";
            CALLBACK_KEY = "onScrollStateChange";
            LISTENER_KEY = "postShow";
            BACK_KEY = "onDeviceBack";
        }
    }

    /** Blur overlays on screen (BlurOverlayController); scroll listeners redraw them. */
    public static int activeCount;
    private static LuaForm current;
    private static final Hashtable<String, LuaForm> forms = new Hashtable<>();

    public String formId;
    public FormLayout formLayout;
    /** The form's view once built (the FormLayout). */
    public View rootView;
    public Function progressFunction;
    public final ArrayList<HeightChangeReceiver> heightListeners = new ArrayList<>();
    public final ArrayList<Integer> animatingIndexes = new ArrayList<>();
    private final ArrayList<BottomSheet> sheets = new ArrayList<>();
    private boolean layoutComplete;
    private boolean formVisible = true;
    /** Shown, and its LISTENER_KEY function not yet run: the layout after the show and KonyMain's tick both run it, once. */
    private boolean postShowPending;

    public LuaForm(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(widget, layout, platform);
        Object id = super.getTable(ATTR_WIDGET_ID);
        this.formId = id instanceof String ? (String) id : null;
        if (this.formId != null) {
            forms.put(this.formId, this);
        }
    }

    @Override
    public String getType() {
        return TYPE_FORM;
    }

    /** The form shown last, or null. */
    public static LuaForm getInstance() {
        return current;
    }

    /** The form of the id, or null. */
    public static LuaForm getFormEntry(String formId) {
        return formId != null ? forms.get(formId) : null;
    }

    // ----------------------------------------------------------------- the view

    /** Builds the FormLayout with the content (the flex layout of the form's widgets). */
    @Override
    public View getWidget() {
        if (this.formLayout == null) {
            FormLayout form = new FormLayout(KonyMain.getActContext() != null ? KonyMain.getActContext() : KonyMain.getAppContext());
            form.setFormId(this.formId);
            form.setFormType(0);
            form.setHeaderFooterAttached(false);
            // the content lies between the header (below the title) and the footer
            form.setHeaderFixed(false);
            form.setFooterFixed(false);
            View content = super.getWidget();
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            form.addContentView(content);
            Object title = super.getTable(ATTR_FORM_TITLE);
            if (title instanceof String) {
                form.setTitle((String) title);
            }
            form.setBackgroundStyle(this.widgetSkin);
            form.setMenuItemClickListener(new FunctionEventListener(this));
            form.setScrollStateListener(new ProgressListener(this));
            form.setFormHeightListener(new FormHeightObserver(this));
            this.formLayout = form;
            this.rootView = form;
        }
        return this.formLayout;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        if (key == ATTR_FORM_TITLE && this.formLayout != null) {
            this.formLayout.setTitle(value instanceof String ? (String) value : null);
            return;
        }
        super.applyProperty(key, value);
    }

    // ----------------------------------------------------------------- show, refresh, visibility

    /** Shows the form (on the UI thread); without an Activity its id waits for one. */
    public final void show() {
        KonyMain.runOnMainThread(new FormActivateTask(this, true));
    }

    /** Called by KonyMain.showForm: the form becomes the current one. */
    public final void onShown(boolean visible) {
        current = this;
        this.postShowPending = true;
        this.formVisible = visible;
        FormLayout form = (FormLayout) getWidget();
        form.addOnLayoutChangeListener(new FormLayoutListener(this));
        form.requestLayout();
        form.show();
        form.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        form.onFormShown();
    }

    public final void refresh() {
        KonyMain.runOnMainThread(new FormRefreshTask(this));
    }

    /** Lays the form out again with its widgets' current properties. */
    public final void refreshForm() {
        if (this.formLayout != null) {
            this.formLayout.refreshBackground();
            this.formLayout.requestContentLayout();
            this.formLayout.requestLayout();
        }
    }

    public final void setVisible(boolean visible) {
        KonyMain.runOnMainThread(new FormVisibilityTask(this, visible));
    }

    public final void setFormVisible(boolean visible) {
        this.formVisible = visible;
        if (this.formLayout != null) {
            this.formLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final boolean isFormVisible() {
        return this.formVisible;
    }

    public final void setLayoutComplete(boolean complete) {
        this.layoutComplete = complete;
    }

    public final boolean isLayoutComplete() {
        return this.layoutComplete;
    }

    /** After the layout that follows a show (FormLayoutListener): the form's LISTENER_KEY function runs. */
    public final void postLayoutDone() {
        invokeListener(this.formId);
    }

    /** The index of a widget among the form's children, -1 when it is not one. */
    public final int indexOf(LuaWidget widget) {
        return this.children.indexOf(widget);
    }

    /** A widget at index is about to be animated: it counts as animating until its animation ends. */
    public final void prepareAnimation(LuaWidget widget, int index) {
        if (index != -1 && !this.animatingIndexes.contains(Integer.valueOf(index))) {
            this.animatingIndexes.add(Integer.valueOf(index));
        }
    }

    /**
     * Between the two halves of a widget's animation: the value (a table of properties) is set on
     * the widget, and the widget at index no longer counts as animating.
     */
    public final void applyAnimated(LuaWidget widget, Object value, int index) {
        if (value instanceof LuaTable) {
            java.util.Enumeration keys = ((LuaTable) value).map.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                widget.setTable(key, ((LuaTable) value).map.get(key));
            }
        }
        this.animatingIndexes.remove(Integer.valueOf(index));
    }

    /** A widget's animation ended: it no longer counts as animating. */
    public final void finishAnimation(LuaWidget widget) {
        int index = indexOf(widget);
        if (index != -1) {
            this.animatingIndexes.remove(Integer.valueOf(index));
        }
    }

    /** Sets the property key of a widget of the form (index: its place among the form's children). */
    public final void setWidgetValue(LuaWidget widget, Object value, int index, Object key) {
        if (widget == null && index >= 0 && index < this.children.size()) {
            widget = this.children.get(index);
        }
        if (widget != null) {
            widget.setTable(key, value);
        }
    }

    /** Sets the property key of the form's child at index. */
    public final void applyValue(int index, Object key, Object value) {
        setWidgetValue(null, value, index, key);
    }

    public final void dispatchValue(Object value, int index, Object key) {
        setWidgetValue(null, value, index, key);
    }

    /** A property of the form as the script set it (nil when unset). */
    public final Object lookupValue(String key) {
        return super.getTable(key);
    }

    /** Runs the form's LISTENER_KEY function, with the form, on the VM thread, once per show. */
    public static void invokeListener(String formId) {
        LuaForm form = getFormEntry(formId);
        if (form == null || !form.postShowPending) {
            return;
        }
        form.postShowPending = false;
        Object listener = form.lookupValue(LISTENER_KEY);
        if (listener instanceof Function) {
            KonyMain.postTask(new FormListenerTask((Function) listener, form));
        }
    }

    /** The back key: the form's back function runs (with the form) when it has one. */
    public final boolean onDeviceBack() {
        Object function = lookupValue(BACK_KEY);
        if (!(function instanceof Function)) {
            return false;
        }
        KonyMain.postTask(new FormListenerTask((Function) function, this));
        return true;
    }

    // ----------------------------------------------------------------- bottom sheets and system bars

    public final void register(BottomSheet sheet) {
        if (!this.sheets.contains(sheet)) {
            this.sheets.add(sheet);
        }
    }

    public final void unregister(BottomSheet sheet) {
        this.sheets.remove(sheet);
    }

    /** The system bars changed: the form lays out again inside the new insets. */
    public final void onStatusBarColorChanged() {
        requestInsets();
    }

    public final void onNavigationBarColorChanged() {
        requestInsets();
    }

    public final void onLightStatusBarChanged() {
        requestInsets();
    }

    public final void onCutoutModeChanged() {
        requestInsets();
    }

    private void requestInsets() {
        if (this.formLayout != null) {
            this.formLayout.requestApplyInsets();
        }
    }

    // ----------------------------------------------------------------- static state

    /** Forgets the current form and the forms by id (app reset). */
    public static void resetState() {
        current = null;
        forms.clear();
        activeCount = 0;
    }

    public static void reset() {
        resetState();
    }

    /** Drops the cached drawing of the view (a progress or screen view taken off screen). */
    public static void clear(View view) {
        if (view != null) {
            view.destroyDrawingCache();
        }
    }

    /** Cleans up the forms' views (app reset). */
    public static void clear() {
        for (LuaForm form : forms.values()) {
            if (form.formLayout != null) {
                form.formLayout.cleanup();
                form.formLayout = null;
                form.rootView = null;
            }
        }
        KonyApplication.getLogger().log(0, TAG, "forms cleared");
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (this.formLayout != null) {
            this.formLayout.cleanup();
            this.formLayout = null;
            this.rootView = null;
        }
        if (current == this) {
            current = null;
        }
    }
}
