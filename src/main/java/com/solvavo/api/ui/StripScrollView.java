/*
 * Shows images as a horizontally scrolling row: a horizontal LinearLayout of item containers sits
 * in this scroll view, which sits in a RelativeLayout root that also holds left and right arrow
 * images when arrows are enabled. items and the container's children are kept in the same order,
 * and the click listeners index one by the other. Size, skin, spacing, padding and display
 * settings are read as each item is created, and arrow settings when initItemViews first runs, so
 * they must be set beforehand.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

import java.util.Enumeration;
import java.util.Vector;

/**
 * HORIZONTALLY SCROLLING STRIP OF IMAGE ITEMS
 */
public final class StripScrollView extends HorizontalScrollView implements TypedView, ItemHost, SelectableStrip {

	// DISPLAY MODE OF THE STRIP VIEW
	private static int MODE_FIT_WIDTH = 1;
	/**
	 * Compared with displayMode: 1 fits each new item to its width, 3 to its height, and 2 or any
	 * other value leaves the item's size alone.
	 */
	private static int MODE_DEFAULT = 2;
	private static int MODE_FIT_HEIGHT = 3;
	// CHILD VIEWS OF THE STRIP VIEW
	/**
	 * LIST OF THE ITEMS IN THE STRIP. EACH ELEMENT IS A COVERFLOWITEM
	 */
	Vector<ItemLabel> items = new Vector<ItemLabel>();
	/**
	 * CONTAINS THE ITEMS
	 */
	LinearLayout itemContainer;	
	/**
	 * LEFT ARROW FOR HORIZONTAL IMAGE STRIP MOVEMENT
	 */
	private ImageView leftArrow;
	/**
	 * RIGHT ARROW FOR HORIZONTAL IMAGE STRIP MOVEMENT
	 */
	private ImageView rightArrow;
	/**
	 * PADDING OF THIS VIEW, ALSO APPLIED TO EACH ITEM
	 */
	private int padding[] = new int[4];
	/**
	 * Called after the selection has moved and the item has been scrolled into view.
	 */
	OnClickListener userClickListener;
	EdgeListener edgeListener;
	boolean edgeStartNotify;
	boolean edgeEndNotify;
	/**
	 * Holds all the outer view items
	 */
	private RelativeLayout rootLayout;
	/**
	 * WHETHER THE VIEW HAS BEEN ADDED TO LAYOUT
	 */
	private boolean built = false;
	/**
	 * WHETHER THE ARROWS ARE ENABLED
	 */
	boolean arrowsEnabled = false;
	/**
	 * Item the arrows step from; set equal to selectedIndex on each item click.
	 */
	int currentIndex = 0;
	private int itemGravity = Gravity.CENTER;
	/**
	 * -1 means nothing is selected; setItemSelected ignores out-of-range indexes, so clearing at
	 * -1 does nothing.
	 */
	int selectedIndex = -1;
	private String rightArrowImage;
	private String leftArrowImage;
	/**
	 * Pixels after density scaling; 0 means unset and is turned into WRAP_CONTENT when the first
	 * item is built.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;
	private boolean pendingFlag = false;
	private String itemSkin;
	private String itemSkinFocus;
	private ViewStyle selectedDrawable;
	private ViewStyle normalDrawable;
	/**
	 * Margins given to each new item except while the container is still empty, so the first item
	 * gets none.
	 */
	private int[] spacingValues = null;
	private int displayMode = MODE_DEFAULT;

	/**
	 * Layout of itemContainer; rootParams places this scroll view inside rootLayout.
	 */
	private LinearLayout.LayoutParams containerParams;
	private RelativeLayout.LayoutParams rootParams;

	private OnClickListener itemClickHandler = new ItemClickListener(this);

	@SuppressWarnings("deprecation")
	public StripScrollView(Context context) {
		super(context);
		rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.HORIZONTAL);
		containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		rootParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(true);
		// SWITCH OFF MEASURING ALL THE CHILDREN
		setMeasureAllChildren(false);
	}

	/**
	 * Scrolls by the amount the child sticks out past the arrows: a child at screen x 30 with a
	 * 40-pixel left arrow gives -10, so the strip scrolls 10 pixels left.
	 */
	final void scrollToView(View v) {
		int i[] = new int[2];
		computeScrollOffsets(v, i);
		// A child flush with the left edge but overflowing on the right is left as it is, so its
		// start stays in view.
		if (i[0] == 0 && i[1] > 0)//LEFT COORDINATE OF THE CHILD IS 0
			return;
		else if (i[0] < 0) {
			smoothScrollBy(i[0], 0);		//SCROLL ON LEFT SIDE
		} else if (i[1] > 0) {
			smoothScrollBy(i[1], 0);		//SCROLL ON RIGHT SIDE
		}
	}

	/**
	 * Works in screen coordinates against the window's visible frame, not this view's bounds;
	 * diffs[0] is negative when the child starts left of the left arrow and diffs[1] positive when
	 * it ends right of the right arrow.
	 */
	private void computeScrollOffsets(View child, int[] diffs) {
		int[] childPos = new int[2];
		child.getLocationOnScreen(childPos);
		Rect r = new Rect();
		child.getWindowVisibleDisplayFrame(r);

		int leftDiff, rightDiff;
		// Same test that decides in initItemViews whether the arrows are built.
		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			leftDiff = leftArrow.getWidth();
			rightDiff = rightArrow.getWidth();
		} else {
			leftDiff = 0;
			rightDiff = 0;
		}
		diffs[0] = (childPos[0] - leftDiff);
		diffs[1] = (childPos[0] + child.getWidth() + rightDiff - r.right);
	}

	@Override
	public final void initItemViews() {
		// The built flag makes later calls do nothing, so settings read here take effect only
		// before the first call.
		if (built) {
			return;
		}

		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			rootParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// 220 and 222 are the ids set on the arrows below, which places the strip between
			// them.
			rootParams.addRule(RelativeLayout.RIGHT_OF, 220);
			rootParams.addRule(RelativeLayout.LEFT_OF, 222);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			leftArrow = new ImageView(getContext());
			leftArrow.setId(220);
			leftArrow.setClickable(true);
			Drawable leftArrowD = null;
			leftArrowD = ViewStyle
					.loadDrawable(leftArrowImage != null ? leftArrowImage
							: "ic_himagestrip_left.png");
			leftArrow.setBackgroundDrawable(leftArrowD);
			leftArrow.setLayoutParams(params);
			leftArrow.setOnClickListener(new PrevClickListener(this));

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.CENTER_VERTICAL);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightArrow = new ImageView(getContext());
			rightArrow.setId(222);
			rightArrow.setClickable(true);
			Drawable rightArrowD = null;
			rightArrowD = ViewStyle
					.loadDrawable(rightArrowImage != null ? rightArrowImage
							: "ic_himagestrip_right.png");
			rightArrow.setBackgroundDrawable(rightArrowD);
			rightArrow.setLayoutParams(params2);
			rightArrow.setOnClickListener(new StripNextClickListener(this));
		}

		itemContainer.setLayoutParams(containerParams);
		addView(itemContainer);

		// Clears the background of every item already added except the selected one.
		setReadOnly(false);
		rootLayout.addView(this, rootParams);
		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			rootLayout.addView(leftArrow);
			rootLayout.addView(rightArrow);
		}

		updateArrows();
		built = true;
	}

	@Override
	public final void addItem(String imageId, String textId) {
		// createItemView has already appended the item to items, so appending the view keeps both
		// lists in step.
		View v = createItemView(imageId);
		itemContainer.addView(v);
	}

	private View createItemView(String imageId) {
		ItemLabel coverFlowItem = new ItemLabel(getContext());
		coverFlowItem.setImageSource(imageId);
		if (itemSkin != null) {
			coverFlowItem.setSkin(itemSkin);
		}

		if (itemSkinFocus != null) {
			coverFlowItem.setFocusSkin(itemSkinFocus);
		}
		coverFlowItem.setPadding(padding[0], padding[1], padding[2], padding[3]);
		if (itemContainer != null && itemContainer.getChildCount() != 0
				&& spacingValues != null) {
			coverFlowItem.setItemMargins(spacingValues);
		}
		coverFlowItem.setItemGravity(itemGravity);
		coverFlowItem.buildLayout();
		// Once replaced by WRAP_CONTENT, the value stays until setItemHeight or setItemWidth sets
		// a size.
		if (this.itemHeight == 0) {
			this.itemHeight = LayoutParams.WRAP_CONTENT;
		}
		if (this.itemWidth == 0) {
			this.itemWidth = LayoutParams.WRAP_CONTENT;
		}

		coverFlowItem.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
		coverFlowItem.setFocusable(true);
		coverFlowItem.setStateFlags(true, true);
		coverFlowItem.setAdjustViewBounds(true);
		if (displayMode == MODE_FIT_WIDTH) {
			coverFlowItem.fitToWidth();
		} else if (displayMode == MODE_FIT_HEIGHT) {
			coverFlowItem.fitToHeight();
		}
		// Always appended here; addItemAt moves it afterwards.
		items.add(coverFlowItem);
		// The container, not the label, is what goes into itemContainer and receives clicks.
		View v = coverFlowItem.getContainer();
		v.setClickable(true);
		v.setOnClickListener(this.itemClickHandler);
		return v;
	}

	/**
	 * With arrows and more than one child, hides the left arrow when the first child's left offset
	 * is exactly 0 and the right arrow when the last child's right offset is exactly 0.
	 */
	@Override
	protected final void onScrollChanged(int x, int y, int x0, int y0) {
		super.onScrollChanged(x, y, x0, y0);
		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			if (itemContainer.getChildCount() > 1) {
				View first = itemContainer.getChildAt(0);
				View last = itemContainer.getChildAt(itemContainer
						.getChildCount() - 1);
				int[] diffs = new int[2];

				computeScrollOffsets(first, diffs);
				leftArrow.setVisibility(diffs[0] == 0 ? View.INVISIBLE
						: View.VISIBLE);
				computeScrollOffsets(last, diffs);
				rightArrow.setVisibility(diffs[1] == 0 ? ImageView.INVISIBLE
						: ImageView.VISIBLE);
			}
		}
	}

	@Override
	public final View getItemHostView() {
		// Returns the root holding this view and the arrows, not the scroll view itself.
		return rootLayout;
	}

	@Override
	public final void setMargins(int[] array) {
		// Array order is left, top, right, bottom; fewer than four entries throws.
		rootParams.setMargins(array[0], array[1], array[2], array[3]);
	}

	@Override
	public final void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	@Override
	public final void setItemGravity(int gravity) {
		containerParams.gravity = gravity;
		// Kept for items created later as well as applied to the container.
		this.itemGravity = gravity;
		itemContainer.setGravity(gravity);
	}

	@Override
	public final void setItemPadding(int[] padding) {
		// Copied into the stored padding used for each new item and also applied to this view.
		this.padding[0] = padding[0];
		this.padding[1] = padding[1];
		this.padding[2] = padding[2];
		this.padding[3] = padding[3];
		this.setPadding(this.padding[0], this.padding[1], this.padding[2],
				this.padding[3]);
	}

	@Override
	public final void setItemText(String text, int i) {
		if (text == null || items == null) {
			return;
		}
		// Takes child i as a LinearLayout whose first child is the ItemLabel, and sets the text as
		// its image source.
		LinearLayout linearLayout = (LinearLayout) (itemContainer.getChildAt(i));
		ItemLabel textView = (ItemLabel) (linearLayout).getChildAt(0);
		textView.setImageSource(text);
	}

	@Override
	public final void setContentVisibility(int visibility) {
		itemContainer.setVisibility(visibility);
	}

	@Override
	public final void setSelectedSkin(ViewStyle drawable) {
		this.selectedDrawable = drawable;
	}

	@Override
	public final void setNormalSkin(ViewStyle drawable) {
		this.normalDrawable = drawable;
	}

	@Override
	public final void setSelectedPosition(int index) {
		// An out-of-range index is ignored; the old selection is cleared before the new one is
		// set.
		if (index < 0 || index >= items.size()) {
			return;
		}
		setItemSelected(selectedIndex, false);
		setItemSelected(index, true);
		selectedIndex = index;
		scrollToView(itemContainer.getChildAt(selectedIndex));
	}

	@Override
	public final void addClickHandler(OnClickListener listener) {
		this.userClickListener = listener;
	}

	@Override
	public final void setReadOnly(boolean selectInitial) {
		// With false, every item but the selected one loses its background; with true, only the
		// selected one, if any, is highlighted.
		int sel = selectedIndex;
		int size = items.size();
		if (!selectInitial) {
			for (int i = 0; i < size; i++) {
				if (i != sel) {
					setItemSelected(i, false);
				}
			}
		}
		if (selectInitial && sel != -1) {
			setItemSelected(selectedIndex, true);
		}
	}

	@Override
	public final void removeAll() {
		// Each item is cleaned up before the lists are emptied; selectedIndex goes back to -1.
		Enumeration<ItemLabel> e = items.elements();
		while (e.hasMoreElements()) {
			e.nextElement().cleanup();
		}
		items.clear();
		itemContainer.removeAllViews();
		selectedIndex = -1;
	}

	@Override
	public final void removeAt(int index) {
		// An index outside items throws from elementAt before anything is removed.
		if (items.elementAt(index) != null) {
			items.elementAt(index).cleanup();
		}
		items.removeElementAt(index);
		itemContainer.removeViewAt(index);
	}

	final void setItemSelected(int idx, boolean selected) {
		if (idx < 0 || idx >= items.size()) {
			return;
		}
		View v = itemContainer.getChildAt(idx);
		if (v == null) {
			return;
		}
		// With no skin for the state, the null drawable clears the background.
		Drawable drawable = null;
		if (selected) {
			if (selectedDrawable != null) {
				drawable = selectedDrawable.getDrawable();
			}
		} else if (normalDrawable != null) {
			drawable = normalDrawable.getDrawable();
		}

		v.setBackgroundDrawable(drawable);
	}

	@Override
	public final void setInteractive(boolean scrollEnabled) {

	}

	@Override
	public final void setHelpText(String desc) {
	}

	@Override
	public final void setFontFamily(String text) {
	}

	@Override
	public final void setVisible(boolean selectable) {

	}

	@Override
	public final void cleanup() {
		if (leftArrow != null) {
			leftArrow.setBackgroundDrawable(null);
		}
		if (rightArrow != null) {
			rightArrow.setBackgroundDrawable(null);
		}
		removeAll();
	}

	@Override
	public final void setItemHeight(int height) {
		// Converts to pixels: 50 at density 1.5 gives 75.5, truncated to 75. Only items created
		// later use it.
		final float scale = this.getContext().getResources()
				.getDisplayMetrics().density;
		height = (int) (height * scale + 0.5f);
		this.itemHeight = height;
	}

	@Override
	public final void setItemWidth(int width) {
		final float scale = this.getContext().getResources()
				.getDisplayMetrics().density;
		width = (int) (width * scale + 0.5f);
		this.itemWidth = width;
	}

	@Override
	public final void setFontStyle(String focusSkn) {
		// Stored as the focus skin for items created later.
		itemSkinFocus = focusSkn;
	}

	@Override
	public final void setErrorText(String skin) {
		// Stored as the normal skin for items created later.
		itemSkin = skin;
	}

	@Override
	public final void setEdgeListener(EdgeListener listener) {
		edgeListener = listener;
	}

	@Override
	public final void setEdgeStartNotify(boolean b) {
		edgeStartNotify = b;
	}

	@Override
	public final void setEdgeEndNotify(boolean b) {
		edgeEndNotify = b;
	}

	@Override
	public final void setArrowsEnabled(boolean arrow) {
		arrowsEnabled = arrow;
	}

	@Override
	public final void setRightArrowImage(String imageId) {
		rightArrowImage = imageId;
	}

	@Override
	public final void setLeftArrowImage(String imageId) {
		leftArrowImage = imageId;
	}

	final void updateArrows() {
		if (leftArrow == null || rightArrow == null)
			return;
		// Both arrows show, then the one at an end hides; with one item or none, both hide.
		if (items.size() > 1) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			if (currentIndex == items.size() - 1) {
				rightArrow.setVisibility(View.INVISIBLE);
			} else if (currentIndex == 0) {
				leftArrow.setVisibility(View.INVISIBLE);
			}
		} else {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void setSpacing(int space) {
		// Only the first slot changes; the other three stay 0 once created.
		if (spacingValues != null) {
			spacingValues[0] = space;
		} else {
			spacingValues = new int[] { space, 0, 0, 0 };
		}
	}

	@Override
	public final void setFocus() {
		// Focus can be taken in touch mode this once without the view staying focusable in touch
		// mode.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public final void reloadData() {

	}

	@Override
	public final void setItemsPerRow(int numItems) {
	}

	@Override
	public final void addItemAt(String imageId, int atIndex, String textId) {
		// A null image adds nothing.
		if (imageId == null) {
			return;
		}
		View v = createItemView(imageId);
		// The new item is placed at atIndex in the container, then moved to the same position in
		// the items list so the two orders match.
		itemContainer.addView(v, atIndex);
		// Example: with items A, B, C and atIndex 1, items becomes A, B, C, X and the container A,
		// X, B, C, then X moves from the end of items to index 1.
		items.add(itemContainer.indexOfChild(v), items.remove(items.size() - 1));
	}

	@Override
	public final void setHeight(int height) {
		// Raw value, unlike item sizes, which are density scaled.
		this.containerParams.height = height;
	}

	@Override
	public final void setWidth(int width) {
		this.containerParams.width = width;
	}

	@Override
	public final void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	@Override
	public final void setItemSource(StateListener stl) {

	}

	@Override
	public final void setCaption(String caption) {

	}

	@Override
	public final String getViewTypeName() {

		return "KonyHScrollView2";
	}

	@Override
	public final void setPaddingLeft(int flowType) {

	}

	@Override
	public final void refresh() {

	}
}
