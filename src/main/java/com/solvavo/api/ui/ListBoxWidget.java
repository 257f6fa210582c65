/*
 * A drop-down style list box: a compact row showing the chosen value and an arrow icon, which on
 * click opens a Dialog that uses this ListView itself as content. Rows are CheckedTextViews bound
 * by ListItemAdapter, and selectItemByKey keeps selectedItems, the list's check state and the row
 * text in step, reporting the selection to stateListener under SELECTED_MODEL_KEY. ViewStyle
 * objects become drawables and ColorStateLists for the row, the list selector and each item view.
 * setDarkTheme creates the adapter and the itemViews list, so it must run before items are added,
 * cleared or restyled. attachView places the row in rootLayout and triggers refreshStyles.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.layout.PaddedDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;

/**
 * The PaddedWidget methods are forwarded to the inner ContainerLayout; the ListView itself sits in
 * no layout of its own and is moved into the dialog on each click.
 */
public final class ListBoxWidget extends ListView implements KonyWidget, PaddedWidget {

    /** Model key under which the selection is reported to the state listener */
    public static String SELECTED_MODEL_KEY = "selectedKeyValuesModel";

    /** Selection dialog */
    Dialog dialog;

    /** Outer layout params for container */
    private LinearLayout.LayoutParams containerParams = null;

    /** Dialog window layout params */
    private LinearLayout.LayoutParams dialogParams = null;

    /** Styles */
    private ViewStyle pressedStyle = null;
    /**
     * Base look of the collapsed row; setNormalStyle turns it into normalDrawable, and
     * refreshStyles takes its text color for the enabled state. It is also the fallback when
     * selectedStyle is missing.
     */
    private ViewStyle normalStyle = null;
    /**
     * Becomes the list selector in updateSelectors and gives the text color of selected and
     * pressed rows; setSelectedStyle copies pressedStyle into it when both are null.
     */
    private ViewStyle focusStyle;
    /**
     * Background and text style of every row view, applied in applyItemBackground.
     */
    private ViewStyle selectedStyle;

    /** Drawables */
    private Drawable pressedDrawable = null;
    /**
     * After setNormalStyle this is not null: a null style gives an empty PaddedDrawable(0), so
     * refreshStyles still has a background to pad.
     */
    private Drawable normalDrawable = null;
    private Drawable pendingDrawable1 = null;
    private Drawable pendingDrawable2 = null;
    /**
     * Rebuilt on every refreshStyles call that has a pressed drawable; it shows pressedDrawable
     * for focused and pressed states and normalDrawable for other enabled states.
     */
    private StateListDrawable stateDrawable;
    private Drawable normalIcon;
    /**
     * Feature drawable of the dialog window; onClick uses normalIcon there instead when this is
     * null.
     */
    private Drawable popupIcon;
    /**
     * Mark for rows whose key is in selectedItems; applyCheckMark only uses it when it is not
     * null.
     */
    private Drawable checkedMarkDrawable;
    private Drawable uncheckedMarkDrawable;
    /**
     * ListView's own selector, read in the constructor before anything replaces it, so
     * updateSelectors can restore it when selection styling is off.
     */
    private Drawable defaultSelector;

    /** Padding tracking */
    private int[] padding = new int[]{0, 0, 0, 0};
    /**
     * Working padding for the row; setScrollOffset overwrites it with a scaled copy of
     * basePaddingRect, and refreshStyles pushes it into the row background or the container.
     */
    private Rect paddingRect = null;
    /**
     * Unscaled padding from setPaddingRect; stays null until then, and setScrollOffset only
     * rescales when it is set.
     */
    private Rect basePaddingRect = null;

    /** Dialog appearance */
    private int dialogGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    /**
     * Selects the window feature id requested for the dialog icon: the value 2 gives id 4, any
     * other value id 3.
     */
    int dialogFeature = 1;
    /**
     * Set when dialogFeature changes while a dialog exists; the next click then builds a new
     * dialog, because a window feature can only be requested before content is set.
     */
    boolean dialogDirty = false;
    private String dialogTitle = "Select";
    /**
     * The title bar's original background, captured when a dialog is built and restored when
     * titleColor is null or does not parse.
     */
    private Drawable dialogBackground = null;
    /**
     * Raw color reference, parsed by ColorParser each time the dialog opens.
     */
    private Object titleColor;

    /** Text mode flags */
    private boolean singleLine = false;
    /**
     * Read by the adapter on every row bind; a change shows on rows only when they are bound
     * again.
     */
    public boolean itemSingleLine = false;
    /**
     * Applied to the collapsed text only while singleLine is on.
     */
    private TextUtils.TruncateAt defaultEllipsize = TextUtils.TruncateAt.END;
    public TextUtils.TruncateAt itemEllipsize = TextUtils.TruncateAt.END;
    /**
     * The text view's own ellipsize as read in the constructor, restored by
     * setSingleLineMode(false).
     */
    private TextUtils.TruncateAt savedEllipsize = null;
    /**
     * Ellipsize of the most recently inflated row, recorded by the adapter and given back to rows
     * when itemSingleLine is off.
     */
    public TextUtils.TruncateAt listEllipsize = null;

    /** Selection & list state */
    public ArrayList<View> itemViews;
    /**
     * Current selection in the order items were picked; selectItemByKey keeps a single item here
     * unless the list is in multiple-choice mode. The list object itself is what stateListener
     * receives.
     */
    ArrayList<ListItem> selectedItems = new ArrayList<ListItem>();
    /**
     * Gravity given to each row's CheckedTextView as it is; the collapsed text gets a vertically
     * centered form of it in setTextGravity.
     */
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    /**
     * When false, rows lose the selected and focus styles and the list falls back to
     * defaultSelector.
     */
    private boolean selectionEnabled = true;
    /**
     * Chooses the row layout in setDarkTheme and the fixed fallback colors for row backgrounds and
     * text.
     */
    private boolean darkTheme = false;
    private boolean fixedItemHeight = false;
    /**
     * Guards attachView so the container is added to rootLayout only once.
     */
    private boolean attached = false;

    /** View hierarchy */
    private Context context;
    /**
     * The collapsed row, holding textView then arrowView; it gets the state-list background and
     * the click listener.
     */
    LinearLayout container;
    /**
     * The same object as container, typed as PaddedWidget so the interface methods can forward to
     * it.
     */
    private PaddedWidget containerView;
    private LinearLayout.LayoutParams containerLayoutParams;
    /**
     * Shows the value of the item last picked through selectItemByKey, or a hint while empty.
     */
    TextView textView;
    private LinearLayout.LayoutParams textParams;
    private ImageView arrowView;
    /**
     * Outer wrapper handed out by getRootLayout; containerParams, including margins from
     * applyPadding, weight and gravity, apply to it.
     */
    private LinearLayout rootLayout = null;
    /**
     * Null until setDarkTheme runs; addItems, clearItems, selectItemByKey and the click listener
     * use it, so setDarkTheme has to be called first.
     */
    private ArrayAdapter<ListItem> adapter = null;
    private ColorStateList textColors;

    /** Interaction */
    private DialogClickListener clickListener;

    /** Overlay effect */
    BlurOverlayController overlayEffect = null;

    /** Key listener for the selection dialog */
    DialogInterface.OnKeyListener keyListener = new ListBoxKeyListener(this);

    /** Item selection callback */
    OnItemSelectListener itemSelectListener;

    /** State management */
    StateListener stateListener;

    /**
     * Inner data class for a list item.
     */
    public static final class ListItem {
        /**
         * Defaults to an empty string rather than null, so the adapter sets it as content
         * description; a null value instead hides the row from accessibility.
         */
        public String description = "";
        public String key;
        public String value;

        /**
         * The key is what selectItemByKey and applyCheckMark match on; the value is the text shown
         * in rows and in the collapsed row.
         */
        public ListItem(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final String toString() {
            // A null value makes this throw, and super.getDropDownView in the adapter binds rows
            // through this text.
            return value.toString();
        }
    }

    /**
     * Listener interface for item selection events.
     */
    public interface OnItemSelectListener {
        /**
         * @param listBox the widget that changed
         * @param selectedItem the selected item
         */
        void onItemSelected(ListBoxWidget listBox, ListItem selectedItem);
    }

    /**
     * Item click listener wired to the list's selection logic.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ListBoxItemClickListener(this);

    /**
     * Builds the collapsed row (text view id 1 and arrow id 2 inside a ContainerLayout) and the
     * outer rootLayout, but does not yet put the row into rootLayout; attachView does that. No
     * adapter is created here.
     */
    public ListBoxWidget(Context context) {
        super(context);
        this.context = context;

        rootLayout = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clicks on list rows in the dialog go to ListBoxItemClickListener, which is given this
        // widget.
        setOnItemClickListener(this.itemClickListener);
        this.itemSelectListener = this.itemSelectListener;

        container = new ContainerLayout(this.context);
        containerView = (PaddedWidget) this.container;

        // container layout params
        containerLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // main text display view
        textView = new TextView(this.context);

        // text layout params
        textParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A global flag decides whether the text keeps a gap of 10 px on the left and 3 px on the
        // right; the margins live in textParams, which applyFullWidth later reuses.
        if (KonyMain.applyTextMargins) {
            textParams.setMargins(10, 0, 3, 0);
        } else {
            textParams.setMargins(0, 0, 0, 0);
        }

        textView.setTextSize(2, 20.0f);
        textView.setTypeface(Typeface.SERIF, 1);
        textView.setId(1);
        textView.setClickable(true);
        textView.setLayoutParams(textParams);
        // Read before any setEllipsize call, so setSingleLineMode(false) can return the text view
        // to its original behavior.
        savedEllipsize = textView.getEllipsize();
        textView.setSingleLine(singleLine);
        if (singleLine) {
            textView.setEllipsize(defaultEllipsize);
        }

        // arrow / icon view
        arrowView = new ImageView(this.context);
        arrowView.setClickable(true);
        arrowView.setFocusable(true);
        arrowView.setId(2);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowView.setLayoutParams(iconParams);

        // Both icons are loaded up front; the arrow shows normalIcon while popupIcon waits for the
        // dialog title.
        popupIcon = ViewStyle.loadDrawable("ic_popup_list_icon.png");
        normalIcon = ViewStyle.loadDrawable("ic_list_normal_icon.png");
        arrowView.setBackgroundDrawable(this.normalIcon);

        container.addView(this.textView);
        container.addView(this.arrowView);
        container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The inner views are kept out of accessibility so the container, which setDescription
        // labels, is announced as one element.
        if (KonyMain.mSDKVersion >= 16) {
            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            arrowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        container.setFocusable(true);
        // setClickEnabled attaches this listener, so it has to exist first.
        clickListener = new DialogClickListener();
        setClickEnabled(true);
        // Read here, before updateSelectors can replace it, so defaultSelector holds ListView's
        // original selector.
        defaultSelector = getSelector();

        if (KonyMain.mSDKVersion >= 16) {
            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Turns the style into the drawable for focused and pressed states of the row; padding is
     * switched on so refreshStyles can push paddingRect into it. The change shows only after the
     * next refreshStyles.
     */
    public final void setPressedStyle(ViewStyle style) {
        this.pressedStyle = style;
        if (this.pressedStyle != null) {
            this.pressedDrawable = this.pressedStyle.createDrawable();
            if (this.pressedDrawable instanceof PaddedDrawable)
                ((PaddedDrawable) this.pressedDrawable).setPaddingEnabled(true);
        } else {
            this.pressedDrawable = null;
        }
    }

    /**
     * Only records the style; when selection is on and both this and selectedStyle are null,
     * selectedStyle falls back to normalStyle. The list selector changes only on updateSelectors.
     */
    public final void setFocusStyle(ViewStyle style) {
        this.focusStyle = style;
        if (selectionEnabled && selectedStyle == null && style == null) {
            selectedStyle = normalStyle;
        }
    }

    /**
     * A null style still yields a drawable, so refreshStyles always has a normalDrawable to pad
     * and place in the state list; like the other setters it shows only after refreshStyles.
     */
    public final void setNormalStyle(ViewStyle style) {
        this.normalStyle = style;
        if (style != null) {
            this.normalDrawable = style.createDrawable();
            if (normalDrawable instanceof PaddedDrawable)
                ((PaddedDrawable) normalDrawable).setPaddingEnabled(true);
        } else {
            this.normalDrawable = new PaddedDrawable(0);
        }
    }

    /**
     * When selection is on and neither selected nor focus style exists, pressedStyle becomes the
     * focus style, so rows still react to presses.
     */
    public final void setSelectedStyle(ViewStyle style) {
        this.selectedStyle = style;
        if (selectionEnabled && style == null && focusStyle == null) {
            focusStyle = pressedStyle;
        }
    }

    /**
     * A String is a drawable name loaded through ViewStyle and applied even if loading yields
     * null; other objects go through ViewStyle.fromObject and a null result leaves the current
     * icon in place.
     */
    public final void setNormalIcon(Object iconRef) {
        if (iconRef instanceof String) {
            this.normalIcon = ViewStyle.loadDrawable((String) iconRef);
            this.arrowView.setBackgroundDrawable(this.normalIcon);
        } else {
            Drawable iconDrawable = ViewStyle.fromObject(iconRef);
            if (iconDrawable != null) {
                this.normalIcon = iconDrawable;
                this.arrowView.setBackgroundDrawable(this.normalIcon);
            }
        }
    }

    /**
     * Same rules as setNormalIcon, but nothing is shown until the dialog next opens.
     */
    public final void setPopupIcon(Object iconRef) {
        if (iconRef instanceof String) {
            this.popupIcon = ViewStyle.loadDrawable((String) iconRef);
        } else {
            Drawable iconDrawable = ViewStyle.fromObject(iconRef);
            if (iconDrawable != null) {
                this.popupIcon = iconDrawable;
            }
        }
    }

    /**
     * Copies exactly the first four values (a shorter array throws) and turns them into margins of
     * rootLayout through containerParams, unlike setPaddingRect, which pads inside the row.
     */
    public final void applyPadding(int[] paddingValues) {
        for (int i = 0; i < 4; i++) {
            padding[i] = paddingValues[i];
        }
        LayoutUtils.applyMargins(padding, rootLayout, containerParams);
    }

    /**
     * Order is left, top, right, bottom. Two separate Rects are needed because setScrollOffset
     * rewrites paddingRect from basePaddingRect; with one shared Rect the scaling would compound.
     * Example: base left 20 at 50 percent gives 10, and the base stays 20 for the next call.
     */
    public final void setPaddingRect(int[] paddingValues) {
        paddingRect = new Rect();
        paddingRect.left = paddingValues[0];
        paddingRect.top = paddingValues[1];
        paddingRect.right = paddingValues[2];
        paddingRect.bottom = paddingValues[3];

        basePaddingRect = new Rect();
        basePaddingRect.left = paddingValues[0];
        basePaddingRect.top = paddingValues[1];
        basePaddingRect.right = paddingValues[2];
        basePaddingRect.bottom = paddingValues[3];
    }

    /**
     * Runs on every drawable state change of the ListView and re-applies the text style of the
     * collapsed row according to the ListView's focus.
     */
    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        updateFocusColors();
    }

    /**
     * Rebuilds row padding, background and text colors from the current styles; attachView,
     * refreshLayout, reloadStyles and every setScrollOffset call it. A row background needs
     * setNormalStyle to have run.
     */
    public final void refreshStyles() {
        if (paddingRect == null) {
            paddingRect = new Rect();
        }

        // With a PaddedDrawable the padding goes into the drawable. Its own padding minus the
        // style's border width is compared with paddingRect: drawable padding 8 with border 2
        // gives 6, so a paddingRect of 6 keeps the background, any other value clears it first.
        if (normalDrawable != null && normalDrawable instanceof PaddedDrawable) {
            Rect adjustedPadding = new Rect();
            normalDrawable.getPadding(adjustedPadding);
            if (normalStyle != null) {
                int styleRadius = normalStyle.getBorderWidth();
                adjustedPadding.set(
                    adjustedPadding.left - styleRadius,
                    adjustedPadding.top - styleRadius,
                    adjustedPadding.right - styleRadius,
                    adjustedPadding.bottom - styleRadius);
            }
            if (!paddingRect.equals(adjustedPadding)) {
                container.setBackgroundDrawable(null);
            }
            ((PaddedDrawable) normalDrawable).applyPadding(paddingRect);
        } else {
            // This drawable has no adjustable padding, so the container's own padding carries
            // paddingRect instead.
            container.setPadding(paddingRect.left, paddingRect.top,
                paddingRect.right, paddingRect.bottom);
        }

        if (pressedDrawable != null) {
            if (pressedDrawable instanceof PaddedDrawable) {
                ((PaddedDrawable) pressedDrawable).applyPadding(paddingRect);
            } else {
                container.setPadding(paddingRect.left, paddingRect.top,
                    paddingRect.right, paddingRect.bottom);
            }

            // StateListDrawable uses the first matching state set, so focused and pressed rows
            // show pressedDrawable and only the remaining enabled states fall through to
            // normalDrawable.
            stateDrawable = new StateListDrawable();
            stateDrawable.addState(FOCUSED_STATE_SET, pressedDrawable);
            stateDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
            stateDrawable.addState(ENABLED_STATE_SET, normalDrawable);
            container.setBackgroundDrawable(stateDrawable);
        } else {
            container.setBackgroundDrawable(normalDrawable);
        }

        // Text colors follow the same three states: pressed style for focus and press, else normal
        // style, else the fixed color -16777216; the enabled entry uses the normal style or that
        // same fixed color.
        int[][] stateSets = new int[][]{
            FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET};
        int[] colors = new int[]{
            (pressedStyle != null) ? pressedStyle.getTextColor()
                : (normalStyle == null) ? -16777216 : normalStyle.getTextColor(),
            (pressedStyle != null) ? pressedStyle.getTextColor()
                : (normalStyle == null) ? -16777216 : normalStyle.getTextColor(),
            (normalStyle != null) ? normalStyle.getTextColor() : -16777216};

        textColors = new ColorStateList(stateSets, colors);
        textView.setTextColor(textColors);
        updateFocusColors();
    }

    /**
     * Focusable-in-touch-mode is on only around requestFocus, so the row takes focus now without
     * keeping that mode for later touches.
     */
    final void setFocus() {
        container.setFocusableInTouchMode(true);
        container.requestFocus();
        container.setFocusableInTouchMode(false);
    }

    /**
     * Update text view colors based on focus state.
     */
    private void updateFocusColors() {
        // This is the ListView's own focus, not the container's.
        if (isFocused()) {
            if (pressedStyle != null) {
                pressedStyle.applyTo(textView);
                return;
            }
        } else {
            if (normalStyle != null) {
                normalStyle.applyTo(textView);
                return;
            }
            // Reached only when unfocused with no normal style; when focused with no pressed style
            // the text is left as it was.
            ViewStyle.resetTextStyle(textView, false);
        }
    }

    /**
     * Appends non-null items in order and skips nulls. Existing items stay, but selectedItems is
     * emptied, while the shown text and the list's check state are left as they were.
     */
    public final void addItems(ListItem[] items) {
        for (int idx = 0; idx < items.length; idx++) {
            if (items[idx] != null) {
                adapter.add(items[idx]);
            }
        }
        selectedItems.clear();
    }

    /**
     * Returns the field itself, so callers see later changes and their own changes affect the
     * selection.
     */
    public final ArrayList<ListItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Resets shown text, check state, items, selection and tracked row views; itemViews must
     * exist, which setDarkTheme ensures.
     */
    public final void clearItems() {
        textView.setText("");
        clearChoices();
        adapter.clear();
        selectedItems.clear();
        itemViews.clear();
    }

    /**
     * Scans for the first item whose key equals the given key, case sensitive; an item with a null
     * key makes it throw. On a hit the row is checked, its value shown and selectedItems updated.
     * Example: items a, b, c in single mode with a selected; key c checks index 2 and the
     * selection becomes [c].
     */
    public final ListItem selectItemByKey(String key) {
        boolean found = false;
        ListItem selected = null;
        int idx;
        for (idx = 0; idx < adapter.getCount(); idx++) {
            selected = adapter.getItem(idx);
            if (selected.key.equals(key)) {
                found = true;
                break;
            }
        }
        if (found) {
            // The superclass call sets ListView's check state for that index directly.
            super.setItemChecked(idx, true);
            textView.setText(selected.value);
            // Multiple choice appends the item once; other modes replace the list unless the item
            // is already in it.
            if (getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                if (!selectedItems.contains(selected)) {
                    selectedItems.add(selected);
                }
            } else {
                if (!selectedItems.contains(selected)) {
                    selectedItems.clear();
                    selectedItems.add(selected);
                }
            }
            // The listener is told even when the item was already selected, and it gets the live
            // list.
            if (stateListener != null) {
                stateListener.updateState(SELECTED_MODEL_KEY, selectedItems);
            }
            return selected;
        }
        // On a miss nothing changes, null is returned and only a log line records it.
        KonyApplication.getLogger().log(3, "KonyListBox",
            "ListBox: key not found - " + key);
        return null;
    }

    public final void setVisibilityAll(int visibility) {
        container.setVisibility(visibility);
        rootLayout.setVisibility(visibility);
    }

    /**
     * Width 0 with a weight lets the parent LinearLayout share out spare space; the change shows
     * when containerParams is next set on rootLayout, as in attachView or refreshLayout.
     */
    public final void setWeight(float weight) {
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    /**
     * The argument is ignored. Root, row and dialog are stretched to full width, and weight 1 on
     * the text pushes the arrow to the far end of the row.
     */
    public final void applyFullWidth(boolean fill) {
        containerParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        dialogParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        containerLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        textParams.weight = 1.0f;
        textView.setLayoutParams(textParams);
        rootLayout.setLayoutParams(containerParams);
        container.setLayoutParams(containerLayoutParams);
    }

    /**
     * The argument is ignored; only the dialog height changes, and it takes effect when the dialog
     * next sets its content.
     */
    public final void setFullHeight(boolean fill) {
        dialogParams.height = LinearLayout.LayoutParams.FILL_PARENT;
    }

    public final void setContainerGravity(int gravity) {
        containerParams.gravity = gravity;
        rootLayout.setGravity(gravity);
    }

    /**
     * Must run before the row is visible: it places the container in rootLayout and applies the
     * styles. Repeated calls return at once.
     */
    public final void attachView() {
        if (attached) {
            return;
        }
        rootLayout.addView(container, containerLayoutParams);
        rootLayout.setLayoutParams(containerParams);
        KonyApplication.getLogger().log(0, "KonyListBox",
            "ListView child count = " + getChildCount());
        refreshStyles();
        attached = true;
    }

    public final View getRootLayout() {
        return rootLayout;
    }

    /**
     * Forces full width before handing out the row, overriding the width 0 set by setWeight.
     */
    public final View getView() {
        applyFullWidth(true);
        return container;
    }

    public final void refreshLayout() {
        rootLayout.setLayoutParams(containerParams);
        refreshStyles();
    }

    /**
     * Drops tracked row views, dismisses any dialog, unhooks drawable callbacks, releases
     * drawables through ViewStyle and removes the overlay. itemViews ends up null, so
     * updateSelectors, updateItemBackgrounds and clearItems need a new adapter from setDarkTheme
     * first.
     */
    public final void cleanup() {
        if (itemViews != null) {
            itemViews.clear();
            itemViews = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (stateDrawable != null) stateDrawable.setCallback(null);
        stateDrawable = null;
        if (normalDrawable != null) normalDrawable.setCallback(null);
        ViewStyle.releaseDrawable(normalDrawable);
        ViewStyle.releaseDrawable((Drawable) null);
        if (pressedDrawable != null) pressedDrawable.setCallback(null);
        ViewStyle.releaseDrawable(pressedDrawable);
        ViewStyle.releaseDrawable((Drawable) null);
        if (checkedMarkDrawable != null) checkedMarkDrawable.setCallback(null);
        ViewStyle.releaseDrawable(checkedMarkDrawable);
        if (uncheckedMarkDrawable != null) uncheckedMarkDrawable.setCallback(null);
        ViewStyle.releaseDrawable(uncheckedMarkDrawable);
        releaseEffect();
    }

    /**
     * Strings are loaded by name and other objects converted; a null result clears the checked
     * mark, so applyCheckMark then uses the unchecked one.
     */
    public final void setCheckedMarkDrawable(Object drawableOrPath) {
        if (drawableOrPath instanceof String) {
            checkedMarkDrawable = ViewStyle.loadDrawable((String) drawableOrPath);
        } else {
            checkedMarkDrawable = ViewStyle.fromObject(drawableOrPath);
        }
    }

    public final void setUncheckedMarkDrawable(Object drawableOrPath) {
        if (drawableOrPath instanceof String) {
            uncheckedMarkDrawable = ViewStyle.loadDrawable((String) drawableOrPath);
        } else {
            uncheckedMarkDrawable = ViewStyle.fromObject(drawableOrPath);
        }
    }

    /**
     * The checked mark is used when one exists and the key is in selectedItems; otherwise the
     * unchecked mark is used if set. With neither set the row keeps whatever mark it had. The
     * adapter calls this on every bind.
     */
    public final void applyCheckMark(CheckedTextView checkedTextView, String key) {
        boolean matched = false;
        if (checkedMarkDrawable != null) {
            for (ListItem item : selectedItems) {
                // The check mark comparison is case sensitive, like selectItemByKey.
                if (key.equals(item.key)) {
                    matched = true;
                    checkedTextView.setCheckMarkDrawable(checkedMarkDrawable);
                    break;
                }
            }
        }
        if (!matched && uncheckedMarkDrawable != null) {
            checkedTextView.setCheckMarkDrawable(uncheckedMarkDrawable);
        }
    }

    /**
     * Disabling removes clickability and focus but leaves the listeners attached; enabling sets
     * clickListener again on all three views.
     */
    public final void setClickEnabled(boolean enabled) {
        arrowView.setFocusable(enabled);
        textView.setFocusable(enabled);
        container.setClickable(enabled);
        arrowView.setClickable(enabled);
        textView.setClickable(enabled);
        if (enabled) {
            container.setOnClickListener(clickListener);
            arrowView.setOnClickListener(clickListener);
            textView.setOnClickListener(clickListener);
        }
    }

    /**
     * Turning selection on with no selected or focus style fills both from the normal and pressed
     * styles; the selector and every tracked row are then rebuilt.
     */
    public final void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        if (selectionEnabled && selectedStyle == null && focusStyle == null) {
            selectedStyle = normalStyle;
            focusStyle = pressedStyle;
        }
        updateSelectors();
        updateItemBackgrounds();
    }

    /**
     * The focus style becomes a fresh selector drawable on each call; otherwise ListView's
     * original selector returns. Every tracked row then gets its text color recomputed.
     */
    public final void updateSelectors() {
        if (selectionEnabled && focusStyle != null) {
            Drawable focusDrawable = focusStyle.createDrawable();
            setSelector(focusDrawable);
        } else {
            setSelector(defaultSelector);
        }
        for (View view : itemViews) {
            applyItemTextColor(view);
        }
    }

    public final void updateItemBackgrounds() {
        for (View view : itemViews) {
            applyItemBackground(view);
        }
    }

    /**
     * Apply background to a single list item based on current style state.
     */
    private void applyItemBackground(View view) {
        // With a focus style, selected and pressed states get the transparent drawable so the
        // list's selector is not covered, and the selected style's background shows otherwise.
        if (selectionEnabled && selectedStyle != null) {
            if (focusStyle != null) {
                StateListDrawable drawable = new StateListDrawable();
                ColorDrawable transparent = new ColorDrawable(0);
                drawable.addState(SELECTED_STATE_SET, transparent);
                drawable.addState(PRESSED_ENABLED_STATE_SET, transparent);
                drawable.addState(ENABLED_STATE_SET, selectedStyle.createDrawable());
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackgroundDrawable(selectedStyle.createDrawable());
            }
            selectedStyle.applyTo((CheckedTextView) view.findViewById(android.R.id.text1));
        } else {
            // Without selection styling, dark theme gets a state list with the drawable named
            // white for enabled rows and the transparent one for selected and pressed states;
            // light theme has no background.
            if (darkTheme) {
                StateListDrawable drawable = new StateListDrawable();
                ColorDrawable white = new ColorDrawable(-1);
                ColorDrawable transparent = new ColorDrawable(0);
                drawable.addState(SELECTED_STATE_SET, transparent);
                drawable.addState(PRESSED_ENABLED_STATE_SET, transparent);
                drawable.addState(ENABLED_STATE_SET, white);
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackgroundDrawable(null);
            }
            ViewStyle.clearTextStyle((CheckedTextView) view.findViewById(android.R.id.text1));
        }
        // The text color comes last so it replaces any color set by the style calls above.
        applyItemTextColor(view);
    }

    /**
     * Apply text color to a single list item view.
     */
    private void applyItemTextColor(View view) {
        // Text colors mirror the background cases: with both styles, the focus color for selected
        // and pressed states and the selected style's color otherwise; with focus style only, the
        // enabled color is a fixed value picked by darkTheme; with neither, or selection off, one
        // fixed color picked by darkTheme.
        if (selectionEnabled) {
            if (selectedStyle != null) {
                if (focusStyle != null) {
                    int focusColor = focusStyle.getTextColor();
                    int[] colors = new int[]{focusColor, focusColor, selectedStyle.getTextColor()};
                    int[][] stateSets = new int[][]{
                        SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET};
                    ColorStateList colorList = new ColorStateList(stateSets, colors);
                    // The cast requires each row view to hold a CheckedTextView with id
                    // android.R.id.text1.
                    CheckedTextView ct = (CheckedTextView) view.findViewById(android.R.id.text1);
                    ct.setTextColor(colorList);
                } else {
                    selectedStyle.applyTextColor((CheckedTextView) view.findViewById(android.R.id.text1));
                }
            } else if (focusStyle != null) {
                CheckedTextView ct = (CheckedTextView) view.findViewById(android.R.id.text1);
                int focusColor = focusStyle.getTextColor();
                int[] colors = new int[]{
                    focusColor, focusColor, darkTheme ? -16777216 : -1};
                int[][] stateSets = new int[][]{
                    SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET};
                ct.setTextColor(new ColorStateList(stateSets, colors));
            } else {
                CheckedTextView ct = (CheckedTextView) view.findViewById(android.R.id.text1);
                if (darkTheme) {
                    ct.setTextColor(-16777216);
                } else {
                    ct.setTextColor(-1);
                }
            }
        } else {
            CheckedTextView ct = (CheckedTextView) view.findViewById(android.R.id.text1);
            if (darkTheme) {
                ct.setTextColor(-16777216);
            } else {
                ct.setTextColor(-1);
            }
        }
    }

    public final void setDialogTitle(String title) {
        dialogTitle = title;
    }

    public final void setTitleColor(Object colorRef) {
        this.titleColor = colorRef;
    }

    public final void setHint(String hint) {
        textView.setHint(hint);
    }

    public final void setHintColor(int color) {
        textView.setHintTextColor(color);
    }

    /**
     * Builds a new adapter, which also starts a fresh itemViews list, copies existing items in
     * order, binds it, then replays the selection through selectItemByKey so check state and text
     * come back. Single choice replays only the first item; in other modes items already present
     * are not added again, so the loop's count stays valid.
     */
    public final void setDarkTheme(boolean dark) {
        darkTheme = dark;
        ArrayAdapter<ListItem> newAdapter;
        if (dark) {
            newAdapter = new ListItemAdapter(context, android.R.layout.simple_spinner_dropdown_item);
        } else {
            newAdapter = new ListItemAdapter(context, android.R.layout.simple_list_item_checked);
        }
        if (adapter != null && !adapter.isEmpty()) {
            int count = adapter.getCount();
            for (int idx = 0; idx < count; idx++) {
                newAdapter.add(adapter.getItem(idx));
            }
        }
        adapter = newAdapter;
        setAdapter(adapter);
        if (selectedItems != null && selectedItems.size() > 0) {
            if (getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                selectItemByKey(((ListItem) selectedItems.get(0)).key);
            } else {
                int count = selectedItems.size();
                for (int idx = 0; idx < count; idx++) {
                    selectItemByKey(((ListItem) selectedItems.get(idx)).key);
                }
            }
        }
    }

    /**
     * Re-runs each setter with its current value so drawables are created anew, then rebuilds the
     * row and the selector and backgrounds of the rows.
     */
    public final void reloadStyles() {
        setNormalStyle(normalStyle);
        setPressedStyle(pressedStyle);
        setSelectedStyle(selectedStyle);
        setFocusStyle(focusStyle);
        refreshStyles();
        setSelectionEnabled(selectionEnabled);
    }

    /**
     * Set text alignment using Android Gravity constants.
     * The items keep the given value; the displayed text drops the top/bottom
     * part and is centered vertically.
     */
    public final void setTextGravity(int alignment) {
        // Stored for the rows and applied when the adapter binds them again after
        // notifyDataSetChanged.
        gravity = alignment;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        int gravityFlag = alignment;

        // Maps the nine combinations of top, center or bottom with left, center or right to their
        // vertically centered form, e.g. 53 (TOP and RIGHT) becomes RIGHT with CENTER_VERTICAL.
        // Any other value passes through unchanged.
        switch (alignment) {
            case 17: gravityFlag = Gravity.CENTER; break;
            case 19: gravityFlag = Gravity.LEFT | Gravity.CENTER_VERTICAL; break;
            case 21: gravityFlag = Gravity.RIGHT | Gravity.CENTER_VERTICAL; break;
            case 49: gravityFlag = Gravity.CENTER; break;
            case 51: gravityFlag = Gravity.LEFT | Gravity.CENTER_VERTICAL; break;
            case 53: gravityFlag = Gravity.RIGHT | Gravity.CENTER_VERTICAL; break;
            case 81: gravityFlag = Gravity.CENTER; break;
            case 83: gravityFlag = Gravity.LEFT | Gravity.CENTER_VERTICAL; break;
            case 85: gravityFlag = Gravity.RIGHT | Gravity.CENTER_VERTICAL; break;
        }
        textView.setGravity(gravityFlag);
    }

    public final void setDescription(String desc) {
        if (desc != null) {
            container.setContentDescription(desc);
            if (KonyMain.mSDKVersion >= 16) {
                container.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            // Below API 16 the importance flag does not exist, so an empty description is set
            // instead.
            if (KonyMain.mSDKVersion >= 16) {
                container.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                container.setContentDescription("");
            }
        }
    }

    public final void setSingleLineMode(boolean singleLine) {
        this.singleLine = singleLine;
        if (textView != null) {
            textView.setSingleLine(this.singleLine);
            if (this.singleLine) {
                textView.setEllipsize(defaultEllipsize);
            } else {
                textView.setEllipsize(savedEllipsize);
            }
        }
    }

    /**
     * Convert integer ellipsize mode to TextUtils.TruncateAt enum.
     */
    private static TextUtils.TruncateAt toEllipsize(int mode) {
        // Callers pass only 0 to 2, so the END default is not reached through them.
        TextUtils.TruncateAt result = TextUtils.TruncateAt.END;
        switch (mode) {
            case 0: result = TextUtils.TruncateAt.START; break;
            case 1: result = TextUtils.TruncateAt.MIDDLE; break;
            case 2: result = TextUtils.TruncateAt.END; break;
        }
        return result;
    }

    /**
     * Values outside 0 to 2 are ignored. The new mode shows on the collapsed text at once only in
     * single-line mode; otherwise it waits for setSingleLineMode(true).
     */
    public final void setEllipsizeMode(int mode) {
        if (mode >= 0 && mode <= 2) {
            defaultEllipsize = toEllipsize(mode);
            if (singleLine && textView != null) {
                textView.setEllipsize(defaultEllipsize);
            }
        }
    }

    /**
     * Only stored; rows pick it up when bound again with itemSingleLine on.
     */
    public final void setItemEllipsizeMode(int mode) {
        if (mode >= 0 && mode <= 2) {
            itemEllipsize = toEllipsize(mode);
        }
    }

    @Override
    public final void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public final void onAttached() {
        containerView.onAttached();
    }

    @Override
    public final void setScrollOffset(int scrollPercent) {
        containerView.setScrollOffset(scrollPercent);
    }

    @Override
    public final void setExpanded(boolean enabled) {
        containerView.setExpanded(enabled);
    }

    @Override
    public final boolean isExpanded() {
        return containerView.isExpanded();
    }

    /**
     * A change while a dialog exists marks it dirty so the next click rebuilds it with the new
     * feature.
     */
    public final void setDialogFeature(int feature) {
        if (dialogFeature != feature) {
            dialogFeature = feature;
            if (dialog != null) {
                dialogDirty = true;
            }
        }
    }

    /**
     * 1 and unknown values mean left, 2 center, 3 right; the title bar takes it on the next show.
     */
    public final void setDialogGravityMode(int gravity) {
        switch (gravity) {
            case 1:
            default:
                dialogGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                return;
            case 2:
                dialogGravity = Gravity.CENTER;
                return;
            case 3:
                dialogGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                return;
        }
    }

    /**
     * The overlay controller is created on first use and reused; y is cast to int while x stays a
     * float.
     */
    public final void setOverlayPosition(float x, float y) {
        if (overlayEffect == null) {
            overlayEffect = new BlurOverlayController();
        }
        overlayEffect.attachToView(container, x, (int) y);
    }

    public final void releaseEffect() {
        if (overlayEffect != null) {
            overlayEffect.detach();
            overlayEffect = null;
        }
    }

    /**
     * itemHeight is resolved only when a row view is inflated with this flag on; rows bound
     * afterwards then get that fixed height.
     */
    public final void setFixedItemHeight(boolean fixed) {
        fixedItemHeight = fixed;
    }

    @Override
    public final String getViewTypeName() {
        return "KonyListBox";
    }

    /**
     * Internal container layout with overlay effect support.
     */
    final class ContainerLayout extends LinearLayout implements PaddedWidget {
        /**
         * Stored and returned by the expanded accessors; nothing else in this class reads it.
         */
        private boolean enabledFlag = false;
        /**
         * Remembered so onAttached can apply the last percent again.
         */
        private int scrollPercent;
        private ListBoxWidget owner;

        public ContainerLayout(Context ctx) {
            super(ctx);
            owner = ListBoxWidget.this;
        }

        /**
         * Re-applies the stored percent, which also refreshes the owner's styles.
         */
        @Override
        public final void onAttached() {
            setScrollOffset(scrollPercent);
        }

        @Override
        public final boolean isExpanded() {
            return enabledFlag;
        }

        @Override
        public final void setExpanded(boolean enabled) {
            this.enabledFlag = enabled;
        }

        /** Scales the base padding by the given percentage. */
        @Override
        public final void setScrollOffset(int percent) {
            // Integer division truncates: base left 15 at 50 percent gives 7. paddingRect is
            // non-null whenever basePaddingRect is, since setPaddingRect sets both. refreshStyles
            // runs even with no base padding.
            scrollPercent = percent;
            if (owner.basePaddingRect != null) {
                int baseLeft = owner.basePaddingRect.left;
                int baseTop = owner.basePaddingRect.top;
                int baseRight = owner.basePaddingRect.right;
                int baseBottom = owner.basePaddingRect.bottom;
                owner.paddingRect.left = baseLeft * percent / 100;
                owner.paddingRect.top = baseTop * percent / 100;
                owner.paddingRect.right = baseRight * percent / 100;
                owner.paddingRect.bottom = baseBottom * percent / 100;
            }
            owner.refreshStyles();
        }

        @Override
        protected final void onLayout(boolean changed,
            int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The overlay is laid out over the container's new bounds after its children.
            if (owner.overlayEffect != null) {
                owner.overlayEffect.layoutBlur(left, top, right, bottom);
            }
        }

        @Override
        protected final void dispatchDraw(Canvas canvas) {
            // Called after the children are drawn, so the overlay's capture ends with the finished
            // row.
            super.dispatchDraw(canvas);
            if (owner.overlayEffect != null) {
                owner.overlayEffect.endCapture();
            }
        }

        @Override
        public final String getViewTypeName() {
            return "KonyListBox";
        }
    }

    /**
     * Opens the selection dialog on click.
     */
    final class DialogClickListener implements View.OnClickListener {
        private DialogClickListener() {}

        final ListBoxWidget owner() {
            return ListBoxWidget.this;
        }

        /**
         * Does nothing for an empty adapter or a dialog already showing. The dialog is built on
         * first use or after dialogDirty, with the icon feature requested before content exists;
         * then this ListView is moved into it, and the icon, title and title bar look are set
         * before it is shown.
         */
        @Override
        public final void onClick(View clickTarget) {
            if (adapter.isEmpty()) return;

            int featureId = 3;
            if (dialogFeature == 2) {
                featureId = 4;
            }

            // Only the reference is dropped, forcing a rebuild; the old dialog is not dismissed
            // here.
            if (dialogDirty) {
                dialog = null;
                dialogDirty = false;
            }

            if (dialog == null) {
                // A style named DeviceDefaultDialog in the app package is used when present;
                // getIdentifier returns 0 when it is missing, and the plain Dialog constructor is
                // used.
                int deviceDefaultDialog = context.getResources().getIdentifier(
                    "DeviceDefaultDialog", "style", context.getPackageName());
                if (deviceDefaultDialog != 0) {
                    dialog = new Dialog(context, deviceDefaultDialog);
                } else {
                    dialog = new Dialog(context);
                }

                // requestFeature must come before setContentView, which is why it happens only
                // while the dialog is new.
                dialog.getWindow().requestFeature(featureId);

                // The title bar's parent background is captured here so later shows can restore
                // it.
                View titleView = dialog.findViewById(android.R.id.title);
                LinearLayout titleParent = (LinearLayout) titleView.getParent();
                dialogBackground = titleParent.getBackground();

                dialog.setOnDismissListener(new DialogDismissListener(this));
            }

            if (dialog.isShowing()) return;

            // A view can have only one parent, so the list is removed from its previous dialog's
            // content first; otherwise setContentView would throw.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(ListBoxWidget.this);
            }

            dialog.setContentView(ListBoxWidget.this, dialogParams);

            // The icon goes into the same feature id that was requested when the dialog was built.
            if (popupIcon != null) {
                dialog.getWindow().setFeatureDrawable(featureId, popupIcon);
            } else {
                dialog.getWindow().setFeatureDrawable(featureId, normalIcon);
            }

            dialog.setCancelable(true);
            dialog.setTitle(dialogTitle);

            View titleView = dialog.findViewById(android.R.id.title);
            if (titleView != null) {
                LinearLayout titleParent = (LinearLayout) titleView.getParent();
                titleParent.setGravity(dialogGravity);
                // ColorParser may yield null; then the captured original background is restored,
                // so an earlier color does not linger.
                Integer titleBgColor = null;
                if (titleColor != null) {
                    titleBgColor = ColorParser.parseColor(titleColor);
                }
                if (titleBgColor != null) {
                    titleParent.setBackgroundColor(titleBgColor);
                } else {
                    titleParent.setBackgroundDrawable(dialogBackground);
                }
            }

            dialog.setOnKeyListener(keyListener);
            // The current activity owns the dialog, and its prepareDialogShow runs before the
            // dialog appears.
            dialog.setOwnerActivity(KonyMain.getActContext());
            KonyMain.getActContext().prepareDialogShow();
            dialog.show();
        }
    }

    /**
     * Adapter for the list items -- uses CheckedTextView with custom item views.
     */
    private final class ListItemAdapter extends ArrayAdapter<ListItem> {
        /**
         * Stays WRAP_CONTENT until the first row inflated with fixedItemHeight on resolves the
         * theme's small preferred list item height to pixels; after that it is kept for this
         * adapter.
         */
        private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private ListBoxWidget owner;

        /**
         * Replaces itemViews with a new empty list, so rows tracked for a previous adapter are
         * forgotten.
         */
        public ListItemAdapter(Context ctx, int resource) {
            super(ctx, resource);
            owner = ListBoxWidget.this;
            itemViews = new ArrayList<View>();
        }

        /**
         * The list and the dropdown path share one binding.
         */
        @Override
        public final View getView(int position, View reuseView, ViewGroup parent) {
            return getDropDownView(position, reuseView, parent);
        }

        @Override
        public final View getDropDownView(int position, View reuseView, ViewGroup parent) {
            CheckedTextView checkedTextView;
            // Work done once per inflated view: default mark, background, recorded ellipsize and,
            // if needed, the item height.
            if (reuseView == null) {
                reuseView = super.getDropDownView(position, reuseView, parent);
                checkedTextView = (CheckedTextView) reuseView.findViewById(android.R.id.text1);
                if (uncheckedMarkDrawable != null) {
                    checkedTextView.setCheckMarkDrawable(uncheckedMarkDrawable);
                }
                owner.applyItemBackground(reuseView);
                listEllipsize = checkedTextView.getEllipsize();
                if (fixedItemHeight && itemHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    TypedValue tv = new TypedValue();
                    DisplayMetrics metrics = new DisplayMetrics();
                    owner.context.getTheme().resolveAttribute(
                        android.R.attr.listPreferredItemHeightSmall, tv, true);
                    WindowManager wm = (WindowManager) owner.context.getSystemService(
                        Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(metrics);
                    // complexToDimension turns the theme's dimension into pixels with the display
                    // metrics, e.g. 48dp at density 2 gives 96.
                    itemHeight = (int) TypedValue.complexToDimension(tv.data, metrics);
                }
            } else {
                checkedTextView = (CheckedTextView) reuseView.findViewById(android.R.id.text1);
            }

            // Gravity, line mode and ellipsize are set on every bind because a reused view may
            // carry older settings.
            checkedTextView.setGravity(gravity);
            checkedTextView.setSingleLine(itemSingleLine);
            if (itemSingleLine) {
                checkedTextView.setEllipsize(itemEllipsize);
            } else {
                checkedTextView.setEllipsize(listEllipsize);
            }

            ListItem item = adapter.getItem(position);
            checkedTextView.setText(item.value);
            owner.applyCheckMark(checkedTextView, item.key);

            // Each distinct row view is tracked once, so style updates can reach every row the
            // list has created.
            if (!itemViews.contains(reuseView)) {
                itemViews.add(reuseView);
            }

            // The empty default description is set as well; only a null description hides the row
            // from accessibility on API 16 and up.
            if (item.description != null) {
                reuseView.setContentDescription(item.description);
            } else if (KonyMain.mSDKVersion >= 16) {
                reuseView.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            // The width is the parent's current measured width, which is 0 before the parent has
            // been measured.
            if (fixedItemHeight) {
                reuseView.setLayoutParams(new LinearLayout.LayoutParams(
                    parent.getMeasuredWidth(), itemHeight));
            }

            return reuseView;
        }
    }
}
