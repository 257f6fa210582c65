/*
 * Builds a row or column of CheckBoxes, one for each CheckItem, inside a separate wrapper
 * LinearLayout. The wrapper carries the group's layout params, margins, gravity and visibility.
 * addItem creates each box and sets its text, accessibility, optional custom tick images and
 * listeners. It also gives the box a normal-style background and padding made of the box's own
 * padding, the configured padding and a static border allowance. Focus changes switch between the
 * focused and normal styles through the focus listener. Programmatic check changes raise
 * suppressCallbacks while they run. setScrollOffset rescales the configured padding by a
 * percentage and reapplies it to every child.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.TouchInterceptor;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public final class CheckGroup extends LinearLayout implements PaddedWidget {
    private Context context;
    private LayoutParams layoutParams = null;
    private LayoutParams childLayoutParams = null;
    private ViewStyle normalStyle = null;
    private ViewStyle focusedStyle = null;
    private Drawable focusedBackground = null;
    private int[] margins = new int[] { 0, 0, 0, 0 };
    /**
     * Configured extra padding (left, top, right, bottom); only boxes added later, or a later
     * setScrollOffset, pick up changes.
     */
    private int[] padding = new int[] { 0, 0, 0, 0 };
    /**
     * Overwritten by each addItem with that box's own padding, so it holds the values of the most
     * recently added box; setScrollOffset applies them to every child.
     */
    private int[] basePadding = new int[] { 0, 0, 0, 0 };
    private ArrayList<CheckItem> items;
    /**
     * -1 means not yet computed; as a static it is shared by all groups.
     */
    private static int indicatorWidth = -1;
    /**
     * Outer container that actually receives layoutParams; attachToWrapper adds this group into
     * it.
     */
    private LinearLayout wrapper = null;
    ChangeListener listener = null;
    TouchInterceptor touchInterceptor;
    BlurOverlayController decorator = null;
    private boolean built = false;
    /**
     * Last percentage given to setScrollOffset; it starts at 0 and is reapplied on attach.
     */
    private int percent;
    private OnFocusChangeListener focusListener = new CheckGroupFocusListener(this);
    private CompoundButton.OnCheckedChangeListener checkListener = new CheckChangeListener(this);
    /**
     * Raised by selectByKey and uncheckAll while they call setChecked.
     */
    boolean suppressCallbacks;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    private boolean touchEnabled = false;

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * key is matched by selectByKey and value becomes the box text.
     */
    public final class CheckItem {
        public String key;
        public String value;
        public String contentDescription = "";
        CheckBox checkBox;
        /**
         * Per-item normal background, restored by applyNormalStyle when the box loses focus.
         */
        Drawable background = null;

        public CheckItem(String key, String val) {
            this.key = key;
            this.value = val;
        }

        @Override
        public final String toString() {
            // Throws NullPointerException if value is null.
            return this.value.toString();
        }
    }

    public CheckGroup(Context context) {
        super(context);
        this.context = context;
        wrapper = new LinearLayout(context);
        layoutParams = new LayoutParams(-2, -2);
        childLayoutParams = new LayoutParams(-2, -2);
        items = new ArrayList<>();
    }

    /**
     * 0 is horizontal and 1 is vertical, which setWidth and setHeight use to decide which
     * dimension to split.
     */
    public final void applyOrientation(int orientation) {
        super.setOrientation(orientation);
    }

    public final void setFocusedStyle(ViewStyle style) {
        if (style != null) {
            focusedStyle = style;
            // A single focused background is created here and handed to whichever box gains focus.
            focusedBackground = focusedStyle.createBackground();
        }
    }

    public final void setNormalStyle(ViewStyle style) {
        normalStyle = style;
    }

    public final void setMargins(int[] margins) {
        for (int i = 0; i < 4; ++i) {
            this.margins[i] = margins[i];
        }
        // Margins go to the wrapper, not to this layout.
        LayoutUtils.applyMargins(margins, wrapper, layoutParams);
    }

    public final void setPaddingValues(int[] padding) {
        for (int i = 0; i < 4; ++i) {
            this.padding[i] = padding[i];
        }
    }

    public final void applyFocusedStyle(TextView view) {
        if (focusedStyle != null) {
            focusedStyle.applyTo(view);
            view.setBackgroundDrawable(focusedBackground);
        }
    }

    public final void applyNormalStyle(TextView view) {
        if (normalStyle != null) {
            normalStyle.applyTo(view);
            // addItem stores the CheckItem as the tag, so a view without one keeps its current
            // background.
            CheckItem item = (CheckItem) view.getTag();
            if (item != null) {
                view.setBackgroundDrawable(item.background);
            }
        }
    }

    public final void addItem(CheckItem item) {
        // The extra padding is shared by all groups and computed once from the larger style border.
        if (indicatorWidth == -1) {
            // Example: a normal border of 2 and a focused border of 3 give 3. A negative normal
            // border counts as 0, but the focused width is not clamped. Styles set after the first
            // computation do not change the value.
            int normalWidth = 0;
            if (normalStyle != null) {
                normalWidth = normalStyle.getBorderWidth();
                if (normalWidth < 0) normalWidth = 0;
            }
            int focusedWidth = 0;
            if (focusedStyle != null) {
                focusedWidth = focusedStyle.getBorderWidth();
            }
            indicatorWidth = normalWidth >= focusedWidth ? normalWidth : focusedWidth;
        }
        items.add(item);
        item.checkBox = new CheckBox(context);
        item.checkBox.setText(item.value);
        // contentDescription defaults to "", so this branch only fails when a caller sets it to
        // null. On API 16 and above the box is then hidden from accessibility.
        if (item.contentDescription != null) {
            item.checkBox.setContentDescription(item.contentDescription);
        } else if (KonyMain.mSDKVersion >= 16) {
            item.checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (normalStyle != null) {
            item.background = normalStyle.createBackground();
        }
        item.checkBox.setTag(item);
        item.checkBox.setOnCheckedChangeListener(checkListener);
        // A state list is built only if at least one custom image is set; a missing image falls
        // back to the bundled asset.
        if (this.checkedDrawable != null || this.uncheckedDrawable != null) {
            CheckBox cb = item.checkBox;
            StateListDrawable sd = new StateListDrawable();
            int[] checkedState = new int[] { 16842912 };
            Drawable checkedDraw = null;
            if (this.checkedDrawable != null) {
                checkedDraw = this.checkedDrawable;
            } else {
                checkedDraw = KonyMain.getActContext().loadAssetDrawable("btn_check_on.png");
            }
            sd.addState(checkedState, checkedDraw);
            // The negated attribute id marks the entry for the state being absent, so the two
            // entries cover checked and unchecked.
            int[] uncheckedState = new int[] { -16842912 };
            Drawable uncheckedDraw = null;
            if (this.uncheckedDrawable != null) {
                uncheckedDraw = this.uncheckedDrawable;
            } else {
                uncheckedDraw = KonyMain.getActContext().loadAssetDrawable("btn_check_off.png");
            }
            sd.addState(uncheckedState, uncheckedDraw);
            cb.setButtonDrawable(sd.mutate());
        }
        item.checkBox.setOnFocusChangeListener(focusListener);
        // Must come after setTag, because applyNormalStyle reads the item back from the tag to set
        // its background.
        applyNormalStyle(item.checkBox);
        int indWidth = indicatorWidth;
        if (item != null) {
            basePadding[0] = item.checkBox.getPaddingLeft();
            basePadding[2] = item.checkBox.getPaddingRight();
            basePadding[1] = item.checkBox.getPaddingTop();
            basePadding[3] = item.checkBox.getPaddingBottom();
            // Example: a base left padding of 8, configured padding of 4 and an indicator width of
            // 2 give 14 on that side.
            item.checkBox.setPadding(basePadding[0] + padding[0] + indWidth, basePadding[1] + padding[1] + indWidth, basePadding[2] + padding[2] + indWidth, basePadding[3] + padding[3] + indWidth);
        }
        addView(item.checkBox);
    }

    public final void refreshItemStyles(boolean isFocused) {
        // Only the unfocused case rebuilds backgrounds; passing true leaves the items untouched.
        if (!isFocused) {
            int count = items.size();
            for (int i = 0; i < count; ++i) {
                CheckItem item = items.get(i);
                if (item != null) {
                    if (normalStyle != null) {
                        item.background = normalStyle.createBackground();
                    } else {
                        item.background = null;
                    }
                    applyNormalStyle(item.checkBox);
                }
            }
        }
    }

    /**
     * The wrapper, listeners and stored styles are kept.
     */
    public final void clearItems() {
        removeAllViews();
        items.clear();
    }

    /**
     * The first item whose key equals selectionKey is checked; other boxes are not unchecked. A
     * null key on an earlier item throws NullPointerException.
     */
    public final void selectByKey(String selectionKey) {
        boolean found = false;
        CheckItem selectedItem = null;
        for (int i = 0; i < items.size(); ++i) {
            selectedItem = items.get(i);
            if (selectedItem.key.equals(selectionKey)) {
                found = true;
                break;
            }
        }
        if (found) {
            suppressCallbacks = true;
            selectedItem.checkBox.setChecked(true);
            suppressCallbacks = false;
        } else {
            // An unknown key changes nothing and is only logged.
            KonyApplication.getLogger().log(3, "KonyCheckGroup", "CheckGroup: key not found - " + selectionKey);
        }
    }

    public final void setItemsEnabled(boolean enable) {
        for (int i = 0; i < items.size(); ++i) {
            CheckItem item = items.get(i);
            item.checkBox.setEnabled(enable);
        }
    }

    /**
     * Both layers are set because the wrapper is what sits in the parent.
     */
    public final void setGroupVisibility(int visibility) {
        super.setVisibility(visibility);
        wrapper.setVisibility(visibility);
    }

    public final void setWeight(float weight) {
        // A width of 0 plus a weight lets the parent LinearLayout share out space by weight.
        layoutParams.width = 0;
        layoutParams.weight = weight;
    }

    public final void setContentGravity(int gravity) {
        layoutParams.gravity = gravity;
        wrapper.setGravity(gravity);
    }

    public final void applyLayoutParams() {
        wrapper.setLayoutParams(layoutParams);
    }

    /**
     * One-shot; the group is added into the wrapper with wrap-content params.
     */
    public final void attachToWrapper() {
        if (built) {
            return;
        }
        wrapper.setLayoutParams(layoutParams);
        wrapper.addView(this, childLayoutParams);
        built = true;
    }

    public final View getWrapperView() {
        return wrapper;
    }

    public final void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Releases the shared focused drawable, drops item backgrounds, the interceptor and the
     * decorator. The check boxes stay in the layout.
     */
    public final void cleanup() {
        if (focusedBackground != null) {
            focusedBackground.setCallback(null);
            ViewStyle.releaseDrawable(focusedBackground);
        }
        if (items != null) {
            int count = items.size();
            for (int i = 0; i < count; ++i) {
                CheckItem item = items.get(i);
                if (item != null) {
                    item.background = null;
                }
            }
        }
        this.touchInterceptor = null;
        releaseDecorator();
    }

    /**
     * A String goes through ViewStyle.getDrawable and any other object through fromObject. Only
     * boxes added afterwards use the image.
     */
    public final void setTickedImage(Object imageObj) {
        KonyApplication.getLogger().log(0, "KonyCheckGroup", "Setting the ticked Image ");
        if (imageObj instanceof String) {
            this.checkedDrawable = ViewStyle.getDrawable((String) imageObj);
        } else {
            this.checkedDrawable = ViewStyle.fromObject(imageObj);
        }
    }

    public final void setUntickedImage(Object imageObj) {
        KonyApplication.getLogger().log(0, "KonyCheckGroup", "Setting the Unticked Image ");
        if (imageObj instanceof String)
            this.uncheckedDrawable = ViewStyle.getDrawable((String) imageObj);
        else
            this.uncheckedDrawable = ViewStyle.fromObject(imageObj);
    }

    /**
     * Only boxes that are currently checked are changed, with suppressCallbacks raised for the
     * whole loop.
     */
    public final void uncheckAll() {
        this.suppressCallbacks = true;
        for (int i = 0; i < items.size(); ++i) {
            CheckItem item = items.get(i);
            if (item.checkBox.isChecked()) {
                item.checkBox.setChecked(false);
            }
        }
        this.suppressCallbacks = false;
    }

    /**
     * Returns the CheckItem objects, not the boxes, in insertion order.
     */
    public final Object[] getCheckedItems() {
        ArrayList<CheckItem> checked = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            CheckItem item = items.get(i);
            if (item.checkBox.isChecked()) {
                checked.add(item);
            }
        }
        return checked.toArray();
    }

    /**
     * setFocusedStyle rebuilds the shared focused drawable. Item backgrounds are refreshed only
     * when the group itself lacks focus.
     */
    public final void refreshFocusState() {
        this.normalStyle = this.normalStyle;
        setFocusedStyle(this.focusedStyle);
        if (isFocused()) {
            refreshItemStyles(true);
        } else {
            refreshItemStyles(false);
        }
    }

    public final void setWidth(int w) {
        this.layoutParams.width = w;
        int count = items.size();
        int orient = getOrientation();
        // Horizontal groups split the width evenly. Example: 300 across 3 boxes gives 100 each,
        // and the integer division drops any remainder. With no items the loop never runs, so
        // nothing is divided.
        if (orient == 0) {
            for (int i = 0; i < count; ++i) {
                items.get(i).checkBox.setWidth(w / count);
            }
        } else {
            for (int i = 0; i < count; ++i) {
                items.get(i).checkBox.setWidth(w);
            }
        }
    }

    public final void setHeight(int h) {
        this.layoutParams.height = h;
        int count = items.size();
        int orient = getOrientation();
        // Mirrors setWidth: vertical groups split the height, and horizontal ones give each box
        // the full height.
        if (orient == 1) {
            for (int i = 0; i < count; ++i) {
                items.get(i).checkBox.setHeight(h / count);
            }
        } else {
            for (int i = 0; i < count; ++i) {
                items.get(i).checkBox.setHeight(h);
            }
        }
    }

    /**
     * A non-null description makes the group focusable and, on API 16 and above, important for
     * accessibility. Null removes both.
     */
    public final void setAccessibilityDescription(String desc) {
        if (desc != null) {
            setContentDescription(desc);
            if (KonyMain.mSDKVersion >= 16) {
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            setFocusable(true);
        } else {
            if (KonyMain.mSDKVersion >= 16) {
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                setFocusable(false);
            } else {
                setContentDescription("");
                setFocusable(false);
            }
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // The interceptor sees every event but does not change whether the group intercepts.
        if (this.touchInterceptor != null) {
            this.touchInterceptor.onDragEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final String getViewTypeName() {
        return "KonyCheckGroup";
    }

    @Override
    public final void onAttached() {
        // Reapplies the stored percentage; if setScrollOffset was never called it is 0, leaving
        // only base padding plus indicator width.
        setScrollOffset(this.percent);
    }

    @Override
    public final void setScrollOffset(int percentValue) {
        this.percent = percentValue;
        int[] scaledPadding = new int[] { 0, 0, 0, 0 };
        scaledPadding[0] = padding[0] * percentValue / 100;
        scaledPadding[1] = padding[1] * percentValue / 100;
        scaledPadding[2] = padding[2] * percentValue / 100;
        scaledPadding[3] = padding[3] * percentValue / 100;
        scaledPadding[0] += basePadding[0] + indicatorWidth;
        scaledPadding[1] += basePadding[1] + indicatorWidth;
        scaledPadding[2] += basePadding[2] + indicatorWidth;
        scaledPadding[3] += basePadding[3] + indicatorWidth;
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).setPadding(scaledPadding[0], scaledPadding[1], scaledPadding[2], scaledPadding[3]);
        }
    }

    @Override
    public final void setExpanded(boolean enabled) {
        this.touchEnabled = enabled;
    }

    @Override
    public final boolean isExpanded() {
        return this.touchEnabled;
    }

    @Override
    public final void setElevation(float elevation) {
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            CheckBox cb = items.get(i).checkBox;
            if (cb != null) {
                cb.setElevation(elevation);
            }
        }
    }

    @Override
    public final void setOutlineProvider(ViewOutlineProvider provider) {
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            CheckBox cb = items.get(i).checkBox;
            if (cb != null) {
                cb.setOutlineProvider(provider);
            }
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The decorator is laid out with this group's bounds after the children are laid out.
        if (decorator != null) {
            decorator.layoutBlur(l, t, r, b);
        }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children have drawn, so the capture includes them.
        if (decorator != null) {
            decorator.endCapture();
        }
    }

    /**
     * Nulling after detach makes repeat calls harmless.
     */
    public final void releaseDecorator() {
        if (decorator != null) {
            decorator.detach();
            decorator = null;
        }
    }
}
