/*
 * Cover-flow gallery that shows one image per string in its item list, wrapped in a LinearLayout
 * container that the host receives as its view. The list methods only edit the item list, and the
 * adapter reads that list on each getView, so changes appear after refresh or reloadData. Item
 * size, alignment, the shared source image and the label are applied when the adapter builds a new
 * item view. Clicks and scroll selection both record selectedIndex and push it to the state
 * listener; clicks also call the click listener with this view. Many widget setters accept a value
 * and ignore it.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class CoverFlowView extends CoverFlowGallery implements ItemWidget, ItemHost {
	private Rect padding;
	public String imageSrc;
	/**
	 * Item sizes are in pixels, converted from dp by the setters. Zero means the size is taken
	 * from the image in setHelpText or, failing that, becomes wrap-content in getView.
	 */
	private int itemHeight;
	private int itemWidth;
	/**
	 * Set once initItemViews has placed this view in the container, so a second call does not add
	 * it again.
	 */
	private boolean laidOut;
	/**
	 * True from reloadData until the next onLayout. While it is set, getView discards recycled
	 * item views and builds new ones.
	 */
	private boolean refreshing;
	public String imageLabel;
	private LinearLayout container;
	private int alignMode;
	/**
	 * This is the default. Only ALIGN_START and ALIGN_END change an item view in getView; any
	 * other value leaves the view as built.
	 */
	private static int ALIGN_CENTER = 2;
	public static int ALIGN_START = 1;
	public static int ALIGN_END = 3;
	private StateListener stateListener;
	/**
	 * Image sources, one per gallery position. The adapter's count is the size of this list.
	 */
	private ArrayList<String> items;
	public int selectedIndex;
	private CoverFlowAdapter adapter;
	private View.OnClickListener clickListener;

	public CoverFlowView(final Context context) {
		super(context);
		this.itemHeight = ViewStyle.dpToPx(100);
		this.itemWidth = ViewStyle.dpToPx(100);
		this.alignMode = CoverFlowView.ALIGN_CENTER;
		this.refreshing = false;
		this.items = new ArrayList<String>();
		this.container = new LinearLayout(context);
		this.adapter = new CoverFlowAdapter(context);
		this.setAdapter(this.adapter);
		this.setSelectionCallback(new ItemSelectionListener());
	}

	@Override
	public final void setContentVisibility(final int visibility) {
		this.container.setVisibility(visibility);
	}

	@Override
	public final void setItemGravity(final int alignment) {
	}

	@Override
	public final void setPaddingLeft(final int alignment) {
	}

	@Override
	public final void setItemPadding(final int[] values) {
	}

	@Override
	public final void setMargins(final int[] values) {
		// Expects four values in left, top, right, bottom order. initItemViews applies them as
		// margins of the container, so they only take effect if set before that call.
		this.padding = new Rect(values[0], values[1], values[2], values[3]);
	}

	@Override
	public final void setSelectedSkin(final ViewStyle viewStyle) {
	}

	@Override
	public final void setNormalSkin(final ViewStyle viewStyle) {
	}

	@Override
	public final void setItemWidth(final int width) {
		this.itemWidth = ViewStyle.dpToPx(width);
	}

	@Override
	public final String getViewTypeName() {
		return "KonyCoverFlow2";
	}

	@Override
	public final void setFocus() {
	}

	@Override
	public final void setHeight(final int height) {
	}

	@Override
	public final void setItemHeight(final int height) {
		this.itemHeight = ViewStyle.dpToPx(height);
	}

	@Override
	public final void setWeight(final float weight) {
	}

	@Override
	public final void setWidth(final int width) {
	}

	@Override
	public final void setErrorText(final String image) {
	}

	@Override
	public final void setCaption(final String imageLabel) {
		this.imageLabel = imageLabel;
	}

	@Override
	public final void setHelpText(final String imageSrc) {
		this.imageSrc = imageSrc;
		// A zero item size is taken from the image itself.
		if (imageSrc != null && (this.itemWidth == 0 || this.itemHeight == 0)) {
			// Only a size that is still zero at this call is replaced. A later setItemWidth or
			// setItemHeight overwrites it again.
			final Drawable drawable = ViewStyle.loadDrawable(imageSrc);
			if (this.itemWidth == 0) {
				this.itemWidth = drawable.getIntrinsicWidth();
			}
			if (this.itemHeight == 0) {
				this.itemHeight = drawable.getIntrinsicHeight();
			}
		}
	}

	@Override
	public final void setReadOnly(final boolean clickable) {
	}

	@Override
	public final void setVisible(final boolean horizontal) {
	}

	@Override
	public final void addItem(final String item, final String label) {
		// The label argument is not stored. Only the image source enters the list, and the gallery
		// shows it after a refresh.
		this.items.add(item);
	}

	@Override
	public final void setItemText(final String item, final int index) {
		this.items.set(index, item);
	}

	@Override
	public final void initItemViews() {
		// Runs once, because this view can have only one parent and adding it to the container a
		// second time would throw.
		if (this.laidOut) {
			return;
		}
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the container spans its parent's width and
		// wraps its content's height.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
		if (this.padding != null) {
			LayoutUtils.applyMargins(new int[] { this.padding.left, this.padding.top, this.padding.right, this.padding.bottom }, this.container,
					layoutParams);
		}
		this.container.setLayoutParams(layoutParams);
		this.container.addView(this, new LinearLayout.LayoutParams(-1, -2));
		this.laidOut = true;
	}

	@Override
	public final View getItemHostView() {
		return this.container;
	}

	@Override
	public final void removeAll() {
		this.items.clear();
	}

	@Override
	public final void removeAt(final int index) {
		this.items.remove(index);
	}

	@Override
	public final void cleanup() {
		this.setAdapter(null);
		// After this call the adapter is detached and items is null. Of the list methods, only
		// addItemAt checks for that, so cleanup must be the last call.
		this.items = null;
	}

	@Override
	public final void setSelectedPosition(final int selectedIndex) {
		// selectedIndex is stored only when it lies within the adapter's range, but the gallery is
		// asked to select the index either way.
		if (selectedIndex >= 0 && selectedIndex < this.adapter.getCount()) {
			this.selectedIndex = selectedIndex;
		}
		this.setSelection(selectedIndex, true);
	}

	@Override
	public final void refresh() {
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public final void setSpacing(final int spacing) {
		this.updateSpacing(spacing, true);
	}

	@Override
	public final void setInteractive(final boolean scrollable) {
	}

	@Override
	public final void addClickHandler(final View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public final void addItemAt(final String item, final int index, final String label) {
		if (item != null && this.items != null) {
			this.items.add(index, item);
			return;
		}
	}

	@Override
	public final void setItemsPerRow(final int count) {
	}

	@Override
	public final void setDisplayMode(final int alignMode) {
		this.alignMode = alignMode;
	}

	@Override
	public final void reloadData() {
		// While refreshing, the adapter rebuilds every item view.
		this.refreshing = true;
		// notifyDataSetChanged schedules a layout pass that runs getView while refreshing is still
		// true; the flag is cleared in onLayout once that pass has finished.
		this.adapter.notifyDataSetChanged();
		this.container.requestLayout();
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		this.refreshing = false;
	}

	@Override
	public final void setItemSource(final StateListener stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * Builds one ItemLabel per position from the owner's items. It exposes no item objects or ids,
	 * so getItem returns null and every id is 0.
	 */
	private final class CoverFlowAdapter extends BaseAdapter {
		private Context mContext;
		private CoverFlowView owner;

		public CoverFlowAdapter(final Context mContext) {
			super();
			this.owner = CoverFlowView.this;
			this.mContext = mContext;
		}

		@Override
		public final int getCount() {
			return this.owner.items.size();
		}

		@Override
		public final Object getItem(final int position) {
			return null;
		}

		@Override
		public final long getItemId(final int position) {
			return 0L;
		}

		@Override
		public final View getView(final int position, View coverFlowItem, final ViewGroup viewGroup) {
			// During a reload a recycled view is cleaned up and dropped, so the new item is built
			// with the current image, label, size and alignment.
			if (coverFlowItem != null && this.owner.refreshing) {
				((ItemLabel) coverFlowItem).cleanup();
				coverFlowItem = null;
			}
			if (coverFlowItem == null) {
				coverFlowItem = new ItemLabel(this.mContext);
				if (this.owner.imageSrc != null) {
					((ItemLabel) coverFlowItem).setSourceImage(this.owner.imageSrc);
				}
				if (this.owner.imageLabel != null) {
					((ItemLabel) coverFlowItem).setLabel(this.owner.imageLabel);
				}
				// A size still zero here becomes -2 (WRAP_CONTENT) on the owner. It stays that way
				// for every later item.
				if (this.owner.itemHeight == 0) {
					this.owner.itemHeight = -2;
				}
				if (this.owner.itemWidth == 0) {
					this.owner.itemWidth = -2;
				}
				((ItemLabel) coverFlowItem).initView();
				((ItemLabel) coverFlowItem).setScaleType(ImageView.ScaleType.FIT_CENTER);
				((ItemLabel) coverFlowItem).setLayoutParams(new CoverFlowGallery.LayoutParams(this.owner.itemWidth,
						this.owner.itemHeight));
				if (this.owner.alignMode == CoverFlowView.ALIGN_START) {
					((ItemLabel) coverFlowItem).alignStart();
				} else if (this.owner.alignMode == CoverFlowView.ALIGN_END) {
					((ItemLabel) coverFlowItem).alignEnd();
				}
			}
			((ItemLabel) coverFlowItem).setImageSource((String) this.owner.items.get(position));
			return coverFlowItem;
		}
	}

	/**
	 * Feeds the gallery's selection callbacks into selectedIndex, the click listener and the state
	 * listener.
	 */
	private final class ItemSelectionListener implements CoverFlowGallery.SelectionCallback {
		private CoverFlowView owner;

		private ItemSelectionListener() {
			this.owner = CoverFlowView.this;
		}

		@Override
		public final void onItemClick(final int selectedIndex) {
			this.owner.selectedIndex = selectedIndex;
			if (this.owner.clickListener != null) {
				this.owner.clickListener.onClick(this.owner);
			}
			if (this.owner.stateListener != null) {
				// The index is reported as a Double; for example, position 3 is sent as 3.0.
				this.owner.stateListener.updateState(SelectionKeys.SELECTED_INDEX, new Double(Integer.valueOf(this.owner.selectedIndex)));
			}
		}

		@Override
		public final void onItemSelected(final int selectedIndex) {
			// Scrolling to an item updates the index and the state listener but does not fire the
			// click listener.
			this.owner.selectedIndex = selectedIndex;
			if (this.owner.stateListener != null) {
				this.owner.stateListener.updateState(SelectionKeys.SELECTED_INDEX, new Double(Integer.valueOf(this.owner.selectedIndex)));
			}
		}

		@Override
		public final void onNothingSelected() {
		}
	}
}
