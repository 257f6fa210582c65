/*
 * Lays out picker columns side by side. Columns created by setItems are WheelItemView children,
 * each fed by an adapter over PickerItem objects. The picker itself sits inside a separate
 * contentLayout, which callers get from getContentView. mViewType selects one of two looks, 2000
 * or 2001, that refreshStyles applies to every column and to the picker background. The style and
 * width setters only record values, so layoutWheel or refreshLayout must run to apply them. A
 * selection flows from a column to onItemSelected, which turns the child into its column index
 * before calling the SelectionListener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.layout.TouchInterceptor;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Collection;

public final class PickerView extends LinearLayout implements PickerChildView.ChildSelectionListener, ItemWidget
{
    private static final int wheelItemLayoutId;
    private ViewStyle itemStyle;
    private ViewStyle highlightStyle;
    TouchInterceptor touchListener;
    private Context context;
    private LinearLayout contentLayout;
    private SelectionListener selectionListener;
    private LinearLayout.LayoutParams outerParams;
    private LinearLayout.LayoutParams innerParams;
    private int mViewType;

    static {
        // Resolved once per class load from the app package's wheel_item layout resource;
        // getIdentifier yields 0 if that layout does not exist.
        wheelItemLayoutId = KonyMain.getAppContext().getResources().getIdentifier("wheel_item", "layout", KonyMain.getAppContext().getPackageName());
    }

    public PickerView(final Context context) {
        super(context);
        // Platform versions below 7000 get look 2001; all others get 2000.
        this.mViewType = ((KonyMain.platformVersion < 7000) ? 2001 : 2000);
        this.context = context;
        this.contentLayout = new LinearLayout(context);
        this.outerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public final void setHighlightStyle(final ViewStyle highlightStyle) {
        // Only stores the style; nothing is restyled until refreshStyles runs.
        if (this.highlightStyle != highlightStyle) {
            this.highlightStyle = highlightStyle;
        }
    }

    public final void setItemStyle(final ViewStyle itemStyle) {
        if (this.itemStyle != itemStyle) {
            this.itemStyle = itemStyle;
        }
    }

    public final void setInnerMargins(final int[] array) {
        LayoutUtils.applyMargins(array, this.contentLayout, this.innerParams);
    }

    /**
     * array must hold at least four values, in left, top, right, bottom order.
     */
    public final void setPaddingValues(final int[] array) {
        final Rect rect = new Rect();
        rect.left = array[0];
        rect.top = array[1];
        rect.right = array[2];
        rect.bottom = array[3];
        this.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    public final void layoutWheel() {
        this.contentLayout.setLayoutParams(this.innerParams);
        this.setGravity(Gravity.CENTER);
        // The guard keeps repeated layoutWheel calls from adding the picker to contentLayout
        // twice.
        if (this.contentLayout.indexOfChild(this) == -1) {
            this.contentLayout.addView(this, this.outerParams);
        }
        this.refreshStyles();
    }

    public final void refreshStyles() {
        final int childCount = this.getChildCount();
        final ViewStyle itemStyle = this.itemStyle;
        final ViewStyle highlightStyle = this.highlightStyle;
        PickerChildView.ItemStyle textStyle;
        // Text style comes from the item style when one is set, else a fixed default for look
        // 2000, else null for look 2001.
        if (itemStyle != null) {
            textStyle = new PickerChildView.ItemStyle(itemStyle.getTextColor(), itemStyle.getFontSize(), itemStyle.getFontStyle(), itemStyle.getTypeface());
        }
        else if (this.mViewType == 2000) {
            textStyle = new PickerChildView.ItemStyle(2130706432, 18.0f, 1, null);
        }
        else {
            textStyle = null;
        }
        for (int i = 0; i < childCount; ++i) {
            final PickerChildView pickerChildView = (PickerChildView)this.getChildAt(i);
            Drawable drawable;
            if (itemStyle != null) {
                // A fresh drawable is made per column, so columns never share one instance. Look
                // 2000 makes it fully transparent because the item style's drawable becomes the
                // whole picker background further down.
                drawable = itemStyle.createDrawable();
                if (this.mViewType == 2000) {
                    drawable.setAlpha(0);
                }
            }
            else {
                drawable = null;
            }
            Drawable highlightDrawable;
            if (highlightStyle != null) {
                highlightDrawable = highlightStyle.createDrawable();
                pickerChildView.setSelectedColor(highlightStyle.getTextColor());
            }
            else {
                highlightDrawable = null;
                // Without a highlight style, look 2000 falls back to black selected text; look
                // 2001 leaves each child's selected color as it was.
                if (this.mViewType == 2000) {
                    pickerChildView.setSelectedColor(Color.BLACK);
                }
            }
            pickerChildView.setHighlightDrawables(drawable, highlightDrawable);
            pickerChildView.setTextStyle(textStyle);
        }
        // Look 2001 draws its own gray-black-gray gradient frame with ViewStyle.toPixels(5)
        // padding on each side. Look 2000 clears the padding and, if an item style exists, uses
        // that style's drawable as the background.
        if (this.mViewType == 2001) {
            final GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.GRAY, Color.BLACK, Color.GRAY });
            backgroundDrawable.setCornerRadius(5.0f);
            backgroundDrawable.setStroke(1, Color.BLACK);
            final int padding = ViewStyle.toPixels(5);
            this.setPadding(padding, padding, padding, padding);
            this.setBackgroundDrawable(backgroundDrawable);
        }
        else if (this.mViewType == 2000) {
            this.setPadding(0, 0, 0, 0);
            if (itemStyle != null) {
                this.setBackgroundDrawable(itemStyle.createDrawable());
            }
        }
    }

    public final void setItems(final int column, final Collection<PickerItem> collection, final int widthPercent) {
        // getChildAt returns null past the last child, so a column is created only there. column
        // must not exceed the current child count, or addView throws.
        PickerChildView wheelItemView = (PickerChildView)this.getChildAt(column);
        if (wheelItemView == null) {
            wheelItemView = new WheelItemView(this, this.context, PickerChildView.LOOP_OFF, this.mViewType);
            this.addView(wheelItemView, column);
        }
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A width from 1 to 99 becomes a weight with zero width, e.g. 40 gives weight 0.4, and
        // values above 100 follow the same branch, e.g. 150 gives 1.5. Exactly 100 fills the
        // parent, and 0 or a negative value keeps WRAP_CONTENT.
        if (widthPercent > 0 && widthPercent != 100) {
            layoutParams.width = 0;
            layoutParams.weight = widthPercent / 100.0f;
        }
        else if (widthPercent == 100) {
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        layoutParams.gravity = Gravity.CENTER;
        wheelItemView.setLayoutParams(layoutParams);
        // The adapter gets its own ArrayList copy of the collection. A column added here gets no
        // selection listener or styles until setSelectionListener and refreshStyles run again.
        wheelItemView.setAdapter(wheelItemView.new WheelAdapter(this.context, PickerView.wheelItemLayoutId, new ArrayList<PickerChildView.PickerItemBase>(collection)));
    }

    public final void addSection(final int column, final Collection<PickerItem> collection) {
        final PickerChildView pickerChildView = (PickerChildView)this.getChildAt(column);
        // A column that does not exist is ignored; unlike setItems, nothing is created and the
        // layout params are untouched.
        if (pickerChildView != null) {
            pickerChildView.setAdapter(pickerChildView.new WheelAdapter(this.context, PickerView.wheelItemLayoutId, new ArrayList<PickerChildView.PickerItemBase>(collection)));
        }
    }

    public final View getContentView() {
        return this.contentLayout;
    }

    public final void setFullWidth(final boolean isFill) {
        // innerParams is reapplied by layoutWheel or refreshLayout; outerParams is the object
        // handed to contentLayout when the picker is first added there.
        this.innerParams.width = (isFill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
        this.outerParams.width = (isFill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public final void setWeight(final float weight) {
        this.innerParams.width = 0;
        this.innerParams.weight = weight;
    }

    public final void setSelectionListener(final SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
        // Only columns that exist now are wired. A null listener registers nothing and leaves
        // earlier registrations in place.
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            final PickerChildView pickerChildView = (PickerChildView)this.getChildAt(i);
            if (selectionListener != null && pickerChildView != null) {
                pickerChildView.setOnItemSelectedListener(this);
            }
        }
    }

    @Override
    public final void onItemSelected(final PickerChildView pickerChildView, final PickerChildView.PickerItemBase pickerItemBase) {
        final int childCount = this.getChildCount();
        int n;
        // find the column index of the child that reported the selection
        for (n = 0; n < childCount && pickerChildView != this.getChildAt(n); ++n) {}
        // If the reporting view is not a current column, n ends equal to childCount and that value
        // is passed on.
        if (this.selectionListener != null) {
            this.selectionListener.onSelect(n, (PickerItem)pickerItemBase);
        }
    }

    /**
     * column must already exist; row is passed straight to setCurrentItem.
     */
    public final void setSelectedRow(final int column, final int row) {
        ((PickerChildView)this.getChildAt(column)).setCurrentItem(row);
    }

    public final void cleanup() {
        // Emptying contentLayout also detaches this picker from it, so a later layoutWheel adds it
        // back.
        this.contentLayout.removeAllViews();
        this.removeAllViews();
        this.touchListener = null;
    }

    public final void clearChildren() {
        // Removes only the wheel columns; contentLayout and touchListener stay as they are.
        super.removeAllViews();
    }

    public final void refreshLayout() {
        this.contentLayout.setLayoutParams(this.innerParams);
        this.refreshStyles();
    }

    public final void setAccessibilityLabel(final String label) {
        // Nothing happens at or below CUPCAKE. With a null label on JELLY_BEAN or later, the view
        // is marked not important for accessibility and keeps its old content description; on
        // older levels the description is set to an empty string instead.
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
            if (label != null) {
                this.setContentDescription(label);
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
            else {
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    return;
                }
                this.setContentDescription("");
            }
        }
    }

    public final void setViewType(final int mViewType) {
        // Children get the new type before refreshStyles, so the new look's styling reaches every
        // column.
        this.mViewType = mViewType;
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            ((PickerChildView)this.getChildAt(i)).setViewType(mViewType);
        }
        this.refreshStyles();
    }

    @Override
    public final String getViewTypeName() {
        return "KonyPickerView";
    }

    public static final class PickerItem extends PickerChildView.PickerItemBase {
        public String key;
        public int width;

        public PickerItem(final String key, final String text, final int width, final String description) {
            this.key = key;
            this.text = text;
            this.width = width;
            // description is trimmed; a null description stays null.
            this.description = ((description != null) ? description.trim() : null);
        }
    }

    public interface SelectionListener {
        /**
         * index is the column position computed in onItemSelected.
         */
        void onSelect(final int index, final PickerItem item);
    }
}
