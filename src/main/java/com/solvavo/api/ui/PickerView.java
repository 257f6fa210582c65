package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
        wheelItemLayoutId = KonyMain.getAppContext().getResources().getIdentifier("wheel_item", "layout", KonyMain.getAppContext().getPackageName());
    }

    public PickerView(final Context context) {
        super(context);
        this.mViewType = ((KonyMain.platformVersion < 7000) ? 2001 : 2000);
        this.context = context;
        this.contentLayout = new LinearLayout(context);
        this.outerParams = new LinearLayout.LayoutParams(-2, -2);
        this.innerParams = new LinearLayout.LayoutParams(-2, -2);
    }

    public final void setHighlightStyle(final ViewStyle highlightStyle) {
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
        this.setGravity(17);
        if (this.contentLayout.indexOfChild((View)this) == -1) {
            this.contentLayout.addView((View)this, this.outerParams);
        }
        this.refreshStyles();
    }

    public final void refreshStyles() {
        final int childCount = this.getChildCount();
        final ViewStyle itemStyle = this.itemStyle;
        final ViewStyle highlightStyle = this.highlightStyle;
        Object itemStyle2;
        if (itemStyle != null) {
            itemStyle2 = new PickerChildView.ItemStyle(itemStyle.getTextColor(), itemStyle.getFontSize(), itemStyle.getFontStyle(), itemStyle.getTypeface());
        }
        else if (this.mViewType == 2000) {
            itemStyle2 = new PickerChildView.ItemStyle(2130706432, 18.0f, 1, null);
        }
        else {
            itemStyle2 = null;
        }
        for (int i = 0; i < childCount; ++i) {
            final PickerChildView pickerChildView = (PickerChildView)this.getChildAt(i);
            Drawable drawable;
            if (itemStyle != null) {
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
                if (this.mViewType == 2000) {
                    pickerChildView.setSelectedColor(-16777216);
                }
            }
            pickerChildView.setHighlightDrawables(drawable, highlightDrawable);
            pickerChildView.setTextStyle((PickerChildView.ItemStyle)itemStyle2);
        }
        if (this.mViewType == 2001) {
            final GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { -7829368, -16777216, -7829368 });
            backgroundDrawable.setCornerRadius(5.0f);
            backgroundDrawable.setStroke(1, -16777216);
            final int padding = ViewStyle.toPixels(5);
            this.setPadding(padding, padding, padding, padding);
            this.setBackgroundDrawable((Drawable)backgroundDrawable);
        }
        else if (this.mViewType == 2000) {
            this.setPadding(0, 0, 0, 0);
            if (itemStyle != null) {
                this.setBackgroundDrawable(itemStyle.createDrawable());
            }
        }
    }

    public final void setItems(final int n, final Collection<PickerItem> collection, final int n2) {
        PickerChildView wheelItemView = (PickerChildView)this.getChildAt(n);
        if (wheelItemView == null) {
            wheelItemView = new WheelItemView(this, this.context, 1985, this.mViewType);
            this.addView((View)wheelItemView, n);
        }
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        if (n2 > 0 && n2 != 100) {
            layoutParams.width = 0;
            layoutParams.weight = n2 / 100.0f;
        }
        else if (n2 == 100) {
            layoutParams.width = -1;
        }
        layoutParams.gravity = 17;
        wheelItemView.setLayoutParams(layoutParams);
        wheelItemView.setAdapter(wheelItemView.new WheelAdapter(this.context, PickerView.wheelItemLayoutId, new ArrayList<PickerChildView.PickerItemBase>(collection)));
    }

    public final void addSection(final int n, final Collection<PickerItem> collection) {
        final PickerChildView pickerChildView = (PickerChildView)this.getChildAt(n);
        if (pickerChildView != null) {
            pickerChildView.setAdapter(pickerChildView.new WheelAdapter(this.context, PickerView.wheelItemLayoutId, new ArrayList<PickerChildView.PickerItemBase>(collection)));
        }
    }

    public final View getContentView() {
        return this.contentLayout;
    }

    public final void setFullWidth(final boolean b) {
        this.innerParams.width = (b ? -1 : -2);
        this.outerParams.width = (b ? -1 : -2);
    }

    public final void setWeight(final float n) {
        this.innerParams.width = 0;
        this.innerParams.weight = n;
    }

    public final void setSelectionListener(final SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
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
        if (this.selectionListener != null) {
            this.selectionListener.onSelect(n, (PickerItem)pickerItemBase);
        }
    }

    public final void setChildColor(final int n, final int n2) {
        ((PickerChildView)this.getChildAt(n)).setCurrentItem(n2);
    }

    public final void cleanup() {
        this.contentLayout.removeAllViews();
        this.removeAllViews();
        this.touchListener = null;
    }

    public final void clearChildren() {
        super.removeAllViews();
    }

    public final void refreshLayout() {
        this.contentLayout.setLayoutParams(this.innerParams);
        this.refreshStyles();
    }

    public final void setAccessibilityLabel(final String s) {
        if (KonyMain.mSDKVersion > 3) {
            if (s != null) {
                this.setContentDescription((CharSequence)s);
                if (KonyMain.mSDKVersion >= 16) {
                    this.setImportantForAccessibility(1);
                }
            }
            else {
                if (KonyMain.mSDKVersion >= 16) {
                    this.setImportantForAccessibility(2);
                    return;
                }
                this.setContentDescription((CharSequence)"");
            }
        }
    }

    public final void setViewType(final int mViewType) {
        this.mViewType = mViewType;
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            ((PickerChildView)this.getChildAt(i)).setViewType(mViewType);
        }
        this.refreshStyles();
    }

    @Override
    public final String getDisplayText() {
        return "KonyPickerView";
    }

    public static final class PickerItem extends PickerChildView.PickerItemBase {
        public String key;
        public int width;

        public PickerItem(final String key, final String text, final int width, final String s) {
            this.key = key;
            this.text = text;
            this.width = width;
            this.description = ((s != null) ? s.trim() : null);
        }
    }

    public interface SelectionListener {
        void onSelect(final int index, final PickerItem item);
    }
}
