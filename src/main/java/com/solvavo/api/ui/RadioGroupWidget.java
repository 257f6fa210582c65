/*
 * Builds a styled radio-button group that sits inside its own outer LinearLayout and keeps a list
 * of RadioItem entries, each owning one RadioButton. addItem creates the button, applies the
 * unchecked style, any state-based check images and padding, then adds it with layout params
 * chosen from the full-width flag and orientation. One shared CheckedChangeHandler swaps checked
 * and unchecked styles as buttons toggle. Padding combines the button's default padding, a style
 * inset and item padding, and setScrollOffset later rescales it. Styles, images and full width
 * must be set before addItem to reach new buttons; attachToContainer wraps the group once, and
 * cleanup releases items, drawables and the draw hook.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.layout.TouchInterceptor;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public final class RadioGroupWidget extends RadioGroup implements PaddedWidget {
    /**
     * Pairs a lookup key with the value shown as the button text; radioButton and background stay
     * null until addItem fills them in.
     */
    public final class RadioItem {
        /**
         * Defaults to empty, so addItem sets an empty content description unless the caller sets
         * this to null, which instead marks the button unimportant for accessibility on API 16 and
         * up.
         */
        public String description = "";
        public String key;
        public String value;

        RadioButton radioButton;
        /**
         * Per-item unchecked background that applyUncheckedStyle puts back when the button is
         * unchecked; refreshStyles rebuilds it.
         */
        Drawable background = null;


        public RadioItem(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final String toString() {
            return value.toString();
        }
    }

    // outer container.
    private LinearLayout container = null;

    // Layout Params for the container
    private LinearLayout.LayoutParams containerParams = null;

    // Layout Params for this group inside the container
    private LinearLayout.LayoutParams childParams = null;

    /**
     * Read only by addItem, so calling setFullWidth after items exist does not change the params
     * of buttons already added.
     */
    private boolean fullWidth;
    /**
     * Copy of the orientation kept by setOrientation, so addItem can choose between weighted and
     * fill-parent params.
     */
    private int mOrientation;

    // ViewStyle for unchecked items
    private ViewStyle uncheckedStyle = null;

    // ViewStyle for checked items
    private ViewStyle checkedStyle = null;

    // Background drawable for the checked item
    private Drawable checkedBackground = null;

    // outer padding = container padding
    private int[] outerPadding = {0, 0, 0, 0};

    // padding added by applyScale
    private int[] itemPadding = {0, 0, 0, 0};

    // default padding of the radio buttons.
    private int[] basePadding = {0, 0, 0, 0};

    /**
     * Default padding of the most recently created RadioButton, captured in addItem and reused by
     * applyPadding for every item.
     */
    private int leftPadding,
                rightPadding,
                topPadding,
                bottomPadding;
    /**
     * Optional check-mark images; addItem gives each button its own copy inside a
     * StateListDrawable.
     */
    private Drawable checkedDrawable,
                     uncheckedDrawable;

    // list of items.
    private ArrayList<RadioItem> items;

    /**
     * Percentage that setScrollOffset applies to itemPadding, where 100 leaves it unchanged; it
     * starts at 0.
     */
    private int scale;

    /**
     * hook for touch events.
     */
    TouchInterceptor touchInterceptor;

    /**
     * Optional hook told about new bounds after layout and notified after children draw; cleared
     * by releaseDrawHook.
     */
    BlurOverlayController drawHook = null;

    // Re-Use for all items.
    // base inset isn't updated when styles change.
    private int baseInset = -1;

    private Context context;

    /**
     * A single listener serves all buttons, since it finds each button's item through the tag.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CheckedChangeHandler(this);

    /*
     ********************************************************************************
     ** Constructor
     ********************************************************************************
     */
    public RadioGroupWidget(Context context) {
        super(context);

        this.context = context;
        // The group is not placed in this container here; attachToContainer does that.
        this.container = new LinearLayout(context);

        this.containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Params for this group inside the container, changed by setFullWidth and setFullHeight.
        this.childParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        this.items = new ArrayList<RadioItem>();
    }

    /*
     ********************************************************************************
     ** Style Related Methods
     ********************************************************************************
     */
    public final void setCheckedStyle(ViewStyle style) {
        this.checkedStyle = style;
        // The checked background is created once here and shared by whichever button becomes
        // checked.
        this.checkedBackground = this.checkedStyle.createDrawable();
    }

    public final void setUncheckedStyle(ViewStyle style) {
        // Only stored; existing items keep their old background until refreshStyles(false) runs.
        this.uncheckedStyle = style;
    }

    public final void setOuterPadding(int[] padding) {
        int i;
        // Copies exactly four values, so the array must hold at least four entries; later changes
        // to the caller's array do not reach this field.
        for(i=0; i<4; i++) this.outerPadding[i] = padding[i];
        LayoutUtils.applyMargins(this.outerPadding, container, this.containerParams);
    }

    public final void setItemPadding(int[] padding) {
        int itemCount = items.size();

        for(int i=0; i<4; i++)
            this.itemPadding[i] = padding[i];

        // Existing buttons are repadded with a freshly computed inset, e.g. inset 4, default left
        // 8 and item left 10 give left padding 22; baseInset itself is not updated.
        if(itemCount > 0) {
            int base = computeBaseInset();
            for(int i=0; i<itemCount; i++)
                applyPadding(items.get(i), base);
        }
    }

    public final void applyCheckedStyle(TextView view) {
        if(checkedStyle != null) {
            // Does nothing when no checked style is set, so the button keeps whatever background
            // it had.
            checkedStyle.applyTo(view);
            view.setBackgroundDrawable(checkedBackground);
        }
    }

    public final RadioItem getCheckedItem() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById returns
        // null for that id, so this yields null.
        View radio = this.findViewById(this.getCheckedRadioButtonId());
        if(radio == null)
            return(null);

        return((RadioItem)radio.getTag());
    }

    public final void applyUncheckedStyle(TextView view) {
        if(uncheckedStyle != null) {
            uncheckedStyle.applyTo(view);
            // The tag is null for views not created by addItem; then only the style is applied and
            // the background is left as it was.
            RadioItem item = (RadioItem)view.getTag();
            if(item != null) {
                view.setBackgroundDrawable(item.background);
            }
        }
    }

    /**
     * Returns the larger of the two styles' insets, treating a missing style or a negative inset
     * as 0, so both states get the same padding; e.g. unchecked -2 and checked 3 give 3.
     */
    private int computeBaseInset() {
        // get from uncheckedStyle.
        int uncheckedInset = 0;
        if(uncheckedStyle != null) {
            uncheckedInset = uncheckedStyle.getInset();
            if(uncheckedInset < 0) uncheckedInset = 0;
        }

        // check with checkedStyle.
        int checkedInset = 0;
        if(checkedStyle != null) {
            checkedInset = checkedStyle.getInset();
            if(checkedInset < 0) checkedInset = 0;
        }

        if(uncheckedInset < checkedInset) {
            uncheckedInset = checkedInset;
        }

        return(uncheckedInset);
    }

    /**
     * Adds the default padding, the item padding and the inset per side, and records the default
     * padding into basePadding for setScrollOffset. The default padding comes from the fields
     * captured by the latest addItem, not from this item's own button.
     */
    private void applyPadding(RadioItem item, int inset) {
        if(item == null)
            return;

        // basePadding uses left, top, right, bottom order, so index 1 is top and index 2 is right.
        // setScrollOffset relies on this order.
        this.basePadding[0] = this.leftPadding;
        this.basePadding[2] = this.rightPadding;
        this.basePadding[1] = this.topPadding;
        this.basePadding[3] = this.bottomPadding;

        // E.g. default top 5, item top 2 and inset 3 give top padding 10.
        int[] padding = new int[4];
        padding[0] = leftPadding + (itemPadding[0] + inset);
        padding[1] = topPadding + (itemPadding[1] + inset);
        padding[2] = rightPadding + (itemPadding[2] + inset);
        padding[3] = bottomPadding + (itemPadding[3] + inset);

        item.radioButton.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /*
     ********************************************************************************
     ** Other RadioGroup methods
     ********************************************************************************
     */
    public final void addItem(final RadioItem item) {
        // The inset is computed once, at the first add, from the styles set by then; later style
        // changes do not alter it.
        if(this.baseInset == -1)
            this.baseInset = computeBaseInset();

        items.add(item);
        // A new button is made on every add, so adding the same item twice leaves two list entries
        // that both point at the second button.
        item.radioButton = new RadioButton(context);
        item.radioButton.setText(item.value);

        // Captures the fresh button's default padding before any custom padding is set;
        // applyPadding and setScrollOffset build on these values.
        leftPadding    = item.radioButton.getPaddingLeft();
        rightPadding   = item.radioButton.getPaddingRight();
        bottomPadding  = item.radioButton.getPaddingBottom();
        topPadding     = item.radioButton.getPaddingTop();

        if(item.description != null) {
            item.radioButton.setContentDescription(item.description);
        } else if (KonyMain.mSDKVersion >= 16) {
            item.radioButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        /* Assign the default background to radio button and change the background
         * only after applying the style
         */
        if(uncheckedStyle  != null)
            item.background = uncheckedStyle.createDrawable();

        // The tag lets the listener, getCheckedItem and applyUncheckedStyle map the button back to
        // its item.
        item.radioButton.setTag(item);
        item.radioButton.setOnCheckedChangeListener(this.checkListener);

        // Runs only when at least one image is set; a missing one is added as a null entry for its
        // state.
        if(checkedDrawable != null || uncheckedDrawable != null) {
            RadioButton button = item.radioButton;
            StateListDrawable listDrawable = new StateListDrawable();
            // newDrawable gives each button its own instance, so a state change on one button does
            // not affect the others.
            listDrawable.addState(new int[]{android.R.attr.state_checked},
                                  checkedDrawable != null ? checkedDrawable.getConstantState().newDrawable() : checkedDrawable);
            listDrawable.addState(new int[]{-android.R.attr.state_checked},
                                  uncheckedDrawable != null ? uncheckedDrawable.getConstantState().newDrawable() : uncheckedDrawable);
            button.setButtonDrawable(listDrawable);
        }

        // New buttons start unchecked and the listener only fires on later changes, so the
        // unchecked look is applied here directly.
        applyUncheckedStyle(item.radioButton);
        applyPadding(item, baseInset);

        // In horizontal full width each button gets zero width and weight 1, so all buttons share
        // the row equally; in vertical full width each button stretches across the group.
        if(fullWidth) {
            if(mOrientation == LinearLayout.HORIZONTAL) {
                this.addView(item.radioButton, new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            } else {
                this.addView(item.radioButton, new RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            }
        } else {
            this.addView(item.radioButton, new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

    }

    @Override
    public final void setOrientation(int orientation) {
        // Stored before delegating so that addItem reads the same orientation.
        mOrientation = orientation;
        super.setOrientation(orientation);
    }

    public final void clearItems() {
        // Removes the buttons from the view and drops the items; styles, images and baseInset are
        // kept.
        removeAllViews();
        items.clear();
    }

    /**
     * With false, rebuilds every item's unchecked background from the current style and restyles
     * every button except the checked one; with true, restyles only the checked button.
     */
    public final void refreshStyles(boolean checked) {
        if(!checked) {
            // update the unchecked background
            int itemCount = items.size();
            for(int i=0; i<itemCount; i++) {
                RadioItem item = items.get(i);
                if(item == null)
                    continue;

                // update references in item as well.
                if(uncheckedStyle != null) {
                    item.background = uncheckedStyle.createDrawable();
                } else {
                    item.background = null;
                }

                // Looked up on each pass; the checked button is skipped so it keeps its checked
                // look.
                RadioItem current = getCheckedItem();
                if(current == null || current.radioButton != item.radioButton) {
                    applyUncheckedStyle(item.radioButton);
                }
            }

        } else {
            RadioItem current = getCheckedItem();
            if(current != null)
                applyCheckedStyle(current.radioButton);
        }
    }

    public final void checkByKey(String key) {
        // clear invokes the listener.
        if(key == null) {
            // clearCheck is skipped when nothing is checked, so no change is dispatched.
            if(getCheckedRadioButtonId() != -1) {
                clearCheck();
            }
            return;
        }

        for(int i=0; i<items.size(); i++) {
            RadioItem item = items.get(i);
            // Keys are compared with equals, and only the first match is checked; RadioGroup then
            // unchecks the previous button. An unknown key leaves the selection as it is.
            if(!item.key.equals(key))
                continue;

            item.radioButton.setChecked(true);
            break; // break after one match
        }
    }

    public final void setItemsEnabled(boolean enabled) {
        int itemCount = items.size();

        for(int i=0; i<itemCount; i++) {
            // Affects only buttons already added.
            items.get(i).radioButton.setEnabled(enabled);
        }
    }

    /*
     ********************************************************************************
     ** Container layout
     ********************************************************************************
     */
    public final void setVisibilityAll(int visibility) {
        this.setVisibility(visibility);
        // The container is a separate view with its own margins, so it must be hidden too or it
        // would still take up space.
        this.container.setVisibility(visibility);
    }

    public final void setWeight(float weight) {
        // Zero width with a weight lets a horizontal LinearLayout parent share out space; this
        // takes effect when containerParams are next applied.
        this.containerParams.width = 0;
        this.containerParams.weight = weight;
    }

    public final void setItemGravity(int gravity) {
        // Sets both where the container sits in its parent and where it places this group.
        this.containerParams.gravity = gravity;
        this.container.setGravity(gravity);
    }

    public final void setFullWidth(boolean fullWidth) {
        // Filling the parent needs both the group and its container widened; the flag also steers
        // the params that addItem gives later buttons.
        this.childParams.width = (fullWidth ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT);
        this.containerParams.width = (fullWidth ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT);
        this.fullWidth = fullWidth;
    }

    public final void setFullHeight(boolean fullHeight) {
        this.childParams.height = (fullHeight ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT);
    }

    public final void applyContainerParams() {
        // Changing fields of the params object does not relayout anything, so the params are set
        // again here.
        this.container.setLayoutParams(this.containerParams);
    }

    private boolean attached = false;
    public final void attachToContainer() {
        // A view can have only one parent and addView throws for a second one, so the group is
        // added only once.
        if(attached)
          return;
        
        this.container.setLayoutParams(this.containerParams);
        this.container.addView(this, this.childParams);

        attached = true;
    }

    public final View getContainer() {
        return(this.container);
    }

    public final void cleanup() {
        if(this.items != null) {
            int itemCount = this.items.size();

            for(int i=0; i<itemCount; i++) {
                RadioItem item = this.items.get(i);
                if(item != null) {
                    item.background = null;
                }
            }
        }

        // Backgrounds are dropped first, then the list is emptied and the buttons removed.
        clearItems();

        // release drawable
        if(uncheckedDrawable != null) {
            // The callback is cleared before release so the drawable no longer refers back to a
            // view.
            uncheckedDrawable.setCallback(null);
            ViewStyle.releaseDrawable(uncheckedDrawable);
        }

        if(checkedDrawable != null) {
            checkedDrawable.setCallback(null);
            ViewStyle.releaseDrawable(checkedDrawable);
        }

        if(checkedBackground != null) {
            checkedBackground.setCallback(null);
            ViewStyle.releaseDrawable(checkedBackground);
        }

        this.touchInterceptor = null;
        releaseDrawHook();
    }

    /*
     ********************************************************************************
     ** Checked Drawable
     ********************************************************************************
     */
    public final void setCheckedDrawable(Object drawable) {
        // A string goes through fromString and anything else through fromObject; only buttons
        // added afterwards pick up the new image.
        if(drawable instanceof String) {
            this.checkedDrawable = ViewStyle.fromString((String)drawable);
            return;
        } else {
            this.checkedDrawable = ViewStyle.fromObject(drawable);
        }
    }

    public final void setUncheckedDrawable(Object drawable) {
        if(drawable instanceof String) {
            uncheckedDrawable = ViewStyle.fromString((String)drawable);
        } else {
            uncheckedDrawable = ViewStyle.fromObject(drawable);
        }
    }

    /**
     * Rebuilds the checked background, then refreshes only the checked button if the group has
     * focus, or else every unchecked button.
     */
    public final void refreshFocusState() {
        if (uncheckedStyle != null) {
            uncheckedStyle = uncheckedStyle;
        }
        if (checkedStyle != null) {
            this.setCheckedStyle(checkedStyle);
        }
        if (this.isFocused()) {
            refreshStyles(true);
        } else {
            refreshStyles(false);
        }

    }
    /**
     * Horizontally the width is split evenly with integer division, e.g. 301 over 3 buttons gives
     * 100 each; vertically each button gets the full width. With no items the loops do not run, so
     * no division by zero happens.
     */
    public final void setWidth(int width) {
	containerParams.width = width;
	int components = items.size();
	if(getOrientation() == LinearLayout.HORIZONTAL) {
	    for(int i=0; i<components; i++) {
		items.get(i).radioButton.setWidth(width/components);
	    }
	} else {
	    for(int i=0; i<components; i++) {
		items.get(i).radioButton.setWidth(width);
	    }
	}

    }

    /**
     * Mirrors setWidth with the axes swapped: in a vertical layout the height is split, e.g. 90
     * over 4 buttons gives 22 each.
     */
    public final void setHeight(int height) {
		containerParams.height = height;
		int components = items.size();
		if(getOrientation() == LinearLayout.VERTICAL) {
		  for(int i=0; i<components; i++) {
			items.get(i).radioButton.setHeight(height/components);
		  }
		} else {
		  for(int i=0; i<components; i++) {
			items.get(i).radioButton.setHeight(height);
		  }
		}

    }

    /**
     * A non-null label makes the group focusable and announced. With null, it is hidden from
     * accessibility on Jelly Bean and later, and on older versions the description is cleared
     * instead.
     */
    public final void setAccessibilityLabel(String value) {
        if(value != null){
            setContentDescription(value);    
            setFocusable(true);
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN)
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                setFocusable(false);
            } else {
                setContentDescription("");
                setFocusable(false);
            }
        }
    }
    

    /*
     ********************************************************************************
     ** Scaling related
     ********************************************************************************
     */
    @Override
    public final boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // The interceptor only observes the event; RadioGroup still decides whether to intercept.
        if(this.touchInterceptor != null)
            this.touchInterceptor.onDragEvent(ev);

        return(super.onInterceptTouchEvent(ev));
    };

    @Override
    public final void onAttached() {
        // Reapplies padding with the last stored scale; before any setScrollOffset call that scale
        // is 0, which removes the item padding.
        setScrollOffset(this.scale);
    }

    @Override
    public final void setScrollOffset(int scale) {
        // Treats scale as a percentage of itemPadding, adds baseInset and the recorded default
        // padding, and sets the result on every child; e.g. item left 20 at scale 150 gives 30,
        // plus inset 2 and default 8 gives 40.
        this.scale = scale;

        int[] childPadding = {0, 0, 0, 0};
        // Multiplying before dividing keeps precision, and the integer result is truncated toward
        // zero.
        childPadding[0] = this.itemPadding[0] * scale / 100;
        childPadding[1] = this.itemPadding[1] * scale / 100;
        childPadding[2] = this.itemPadding[2] * scale / 100;
        childPadding[3] = this.itemPadding[3] * scale / 100;

        childPadding[0] += (this.baseInset + this.basePadding[0]);
        childPadding[1] += (this.baseInset + this.basePadding[1]);
        childPadding[2] += (this.baseInset + this.basePadding[2]);
        childPadding[3] += (this.baseInset + this.basePadding[3]);

        for (int i=0; i<this.getChildCount(); i++) {
            this.getChildAt(i).setPadding(childPadding[0], childPadding[1],
                                          childPadding[2], childPadding[3]);
        }
    }

    /*
     ********************************************************************************
     ** Interactive
     ********************************************************************************
     */
    private boolean interactive = false;

    @Override
    public final void setExpanded(boolean interactive) {
        // Only stored and returned by isExpanded; nothing else in this class reads it.
        this.interactive = interactive;
    }

    @Override
    public final boolean isExpanded() {
        return(this.interactive);
    }

    @Override
    public final void setElevation(final float elevation) {
        // Forwarded to each current button rather than stored, so buttons added later keep their
        // default elevation.
        final int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            items.get(i).radioButton.setElevation(elevation);
        }
    }

    @Override
    public final void setOutlineProvider(final ViewOutlineProvider outlineProvider) {
        // Like setElevation, this reaches only the buttons that exist now.
        final int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            items.get(i).radioButton.setOutlineProvider(outlineProvider);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (drawHook != null) {
            // The hook gets the new bounds only after the children have been laid out.
            drawHook.layoutBlur(l, t, r, b);
        }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawHook != null) {
            // Called after the children draw, so the hook sees the finished frame.
            drawHook.endCapture();
        }
    }

    public final void releaseDrawHook() {
        if (drawHook != null) {
            drawHook.detach();
            // Set to null after detach so repeated calls and later layout or draw passes skip the
            // hook.
            drawHook = null;
        }
    }

    @Override
    public final String getViewTypeName() {
        return "KonyRadioGroup";
    }
}
