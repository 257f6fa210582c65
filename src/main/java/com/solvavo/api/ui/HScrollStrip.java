/*
 * Builds a horizontally scrolling row of text items, with optional left and right arrow images
 * beside it inside a RelativeLayout. Each item is an ItemLabel whose container view goes into
 * itemRow. Setters store values that addItem and initItemViews read later, so they take effect
 * only if called before those. initItemViews runs once and wraps this scroller in container, which
 * is the view getItemHostView hands out for placement. ItemClickHandler, PrevClickHandler and
 * NextClickHandler share the package-visible fields selectedIndex and currentIndex, and call back
 * into setItemSelected, scrollToView and updateArrows.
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

import java.util.Vector;

public final class HScrollStrip extends HorizontalScrollView implements TypedView, ItemHost, SelectableStrip {
	private RelativeLayout container;
	/**
	 * One container per item, in the same order as items; the click handlers index into it
	 * directly.
	 */
	LinearLayout itemRow;
	Vector<ItemLabel> items = new Vector<ItemLabel>();
	private LinearLayout.LayoutParams rowParams;
	private RelativeLayout.LayoutParams itemParams;
	private ViewStyle selectedSkin;
	private ViewStyle normalSkin;
	/**
	 * Left, top, right and bottom padding, applied to each label as it is added.
	 */
	private int[] padding = new int[4];
	private boolean built = false;
	private String fontName;
	private String textColor;
	/**
	 * The listener from addClickHandler, called by ItemClickHandler after selection and scrolling.
	 */
	OnClickListener clickListener;
	EdgeListener wrapListener;
	boolean wrapToStart;
	boolean wrapToEnd;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private String rightArrowImage;
	private String leftArrowImage;
	boolean arrowsEnabled = false;
	/**
	 * The index the arrow handlers step from; it is separate from selectedIndex, though an item
	 * click copies selectedIndex into it.
	 */
	int currentIndex = 0 ;
	private int gravity = Gravity.CENTER;
	/**
	 * -1 means no selection; setItemSelected ignores it.
	 */
	int selectedIndex = -1;
	/**
	 * Pixel size from setItemWidth; 0 means unset, and addItem turns that into WRAP_CONTENT.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;
	private boolean hasSpacing = false;
	/**
	 * Margins for every item but the first; stays null until setSpacing is called.
	 */
	private int[] spacingArray = null;
	/**
	 * A single handler is shared by all items; it finds the clicked index from the container's
	 * first child.
	 */
	private OnClickListener itemClick = new ItemClickHandler(this);
	
	public HScrollStrip(Context context) {
		super(context);
		container = new RelativeLayout(context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		container.setLayoutParams(containerParams);
		itemRow = new LinearLayout(context);
		itemRow.setOrientation(LinearLayout.HORIZONTAL);
		rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		itemParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The scroll bar is hidden while the fading edges are kept.
		this.setHorizontalScrollBarEnabled(false);
		this.setHorizontalFadingEdgeEnabled(true);
		// Children with GONE visibility are left out when this frame is measured.
		this.setMeasureAllChildren(false);
	}
	
	/**
	 * Scrolls just far enough to bring the given view fully into sight.
	 * @param target The item to scroll to
	 */
	final void scrollToView(View target) {
		int offsets[] = new int[2];
		// Example with a right arrow 20 wide: view at screen x 400, width 100, frame right 480
		// gives offsets[1] = 40, so the strip scrolls 40 to the right.
		computeEdgeOffsets(target, offsets);
		if (offsets[0] == 0 && offsets[1] > 0) {
			return;
		}
		if (offsets[0] < 0) {
			this.smoothScrollBy(offsets[0], 0);
		} else if (offsets[1] > 0) {
			this.smoothScrollBy(offsets[1], 0);
		}
	}
	
	/**
	 * Computes how far the specified view lies past the visible frame, allowing
	 * for the width of the arrows.
	 * offsets[0] is negative when the view is clipped on the left,
	 * offsets[1] is positive when the view is clipped on the right.
	 * 
	 * @param target
	 * @param offsets to receive the left and right offsets resp. int[2]
	 */
	private void computeEdgeOffsets(View target, int[] offsets) {
		int loc[] = new int[2];
		target.getLocationOnScreen(loc);
		Rect bounds = new Rect();
		target.getWindowVisibleDisplayFrame(bounds);
		int offset1 = 0;
		int offset2 = 0;
		// Arrow widths count only when the arrows were built under the same condition in
		// initItemViews; otherwise both stay 0.
		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			offset1 = leftArrow.getWidth();
			offset2 = rightArrow.getWidth();
		}
		offsets[0] = loc[0] - offset1; //can be negative
		offsets[1] = (loc[0] + target.getWidth() + offset2) - bounds.right; // can be negative
	}
	
	@Override
	public final void initItemViews () {
		// Guard so a second call does not add itemRow and the arrows again.
		if (built) {
			return;
		}
		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			final int commonRule = RelativeLayout.CENTER_VERTICAL;
			itemParams.addRule(commonRule);
			// The ids 220 and 222 tie the scroller between the arrows; they must match the ids set
			// on the arrow views below.
			itemParams.addRule(RelativeLayout.RIGHT_OF, 220);
			itemParams.addRule(RelativeLayout.LEFT_OF, 222);
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftParams.addRule(commonRule);
			leftArrow = new ImageView(getContext());
			leftArrow.setId(220);
			leftArrow.setClickable(true);
			// A built-in image name is used unless setLeftArrowImage was called before this
			// method.
			Drawable leftImage = ViewStyle.loadDrawable(leftArrowImage != null ? leftArrowImage : "ic_himagestrip_left.png");
			leftArrow.setBackgroundDrawable(leftImage);
			leftArrow.setLayoutParams(leftParams);
			leftArrow.setOnClickListener(new PrevClickHandler(this));
			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightParams.addRule(commonRule);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightArrow = new ImageView(getContext());
			rightArrow.setId(222);
			rightArrow.setClickable(true);
			Drawable rightImage = ViewStyle.loadDrawable(rightArrowImage != null ? rightArrowImage : "ic_himagestrip_right.png");
			rightArrow.setBackgroundDrawable(rightImage);
			rightArrow.setLayoutParams(rightParams);
			rightArrow.setOnClickListener(new NextClickHandler(this));
		} // build arrows
		itemRow.setLayoutParams(rowParams);
		addView(itemRow);
		// Gives every item except the current selection the normal skin.
		setReadOnly(false);
		// This scroller becomes a child of container, so callers must place getItemHostView()
		// rather than this view.
		container.addView(this, itemParams);
		if (arrowsEnabled && KonyMain.mSDKVersion > 3) {
			container.addView(leftArrow);
			container.addView(rightArrow);
		}
		// Runs after the arrows are added, and hides them when there are fewer than two items.
		updateArrows();
		built = true;
	}

	@Override
	public final void addItem(String item, String value) {
		ItemLabel label = new ItemLabel(getContext());
		label.setLabel(item);
		if (fontName != null) {
			label.setLabelFont(fontName);
		}
		if (textColor != null) {
			label.setTextColor(textColor);
		}
		label.setPadding(padding[0], padding[1], padding[2], padding[3]);
		// A nonzero child count means an item already exists, so the margins apply to every item
		// but the first.
		if (itemRow != null && itemRow.getChildCount() != 0 && spacingArray != null) {
			label.setItemMargins(spacingArray);
		}
		label.setItemGravity(gravity);
		label.buildLayout();
		// Once replaced by WRAP_CONTENT the size stays so until setItemHeight sets a new one.
		if (itemHeight == 0) {
			itemHeight = LayoutParams.WRAP_CONTENT;
		}
		if (itemWidth == 0) {
			itemWidth = LayoutParams.WRAP_CONTENT;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		label.setLayoutParams(params);
		label.setFocusable(true);
		label.setStateFlags(true, true); //callback flags
		label.setAdjustViewBounds(true);
		// The label goes into items and its container into itemRow, so both keep the same index.
		items.add(label);
		View labelcontainer = label.getContainer();
		labelcontainer.setClickable(true);
		// The listener sits on the container, not the label; ItemClickHandler maps back through
		// child 0.
		labelcontainer.setOnClickListener(itemClick);
		itemRow.addView(labelcontainer);
	}

	@Override
	protected final void onScrollChanged(int newX, int newY, int oldX, int oldY) {
		super.onScrollChanged(newX, newY, oldX, oldY);
		// Each arrow is hidden when its end item has an edge offset of exactly 0; with fewer than
		// two items nothing changes.
		if (arrowsEnabled && KonyMain.mSDKVersion > 3 && itemRow.getChildCount() > 1) {
			View firstItem = itemRow.getChildAt(0);
			View lastItem = itemRow.getChildAt(itemRow.getChildCount() - 1);
			int edgeOffsets[] = new int[2];
			computeEdgeOffsets(firstItem, edgeOffsets);
			leftArrow.setVisibility(edgeOffsets[0] == 0 ? View.INVISIBLE : View.VISIBLE);
			computeEdgeOffsets(lastItem, edgeOffsets);
			rightArrow.setVisibility(edgeOffsets[1] == 0 ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	public final View getItemHostView() {
		return container;
	}
	
	@Override
	public final void setMargins(int[] items) {
		// These margins place the scroller inside container, not the items.
		itemParams.setMargins(items[0], items[1], items[2], items[3]);
	}

	@Override
	public final void setWeight(float weight) {
		// rowParams reaches itemRow only in initItemViews, so this must come first.
		rowParams.width = 0;
		rowParams.weight = weight;
	}

	@Override
	public final void setItemGravity(int gravity) {
		rowParams.gravity = gravity;
		// Also kept for labels added later in addItem.
		this.gravity  = gravity;
		itemRow.setGravity(gravity);
	}
	
	@Override
	public final void setItemPadding (int[] items) {
		padding[0] = items[0];
		padding[1] = items[1];
		padding[2] = items[2];
		padding[3] = items[3];
		// The same padding is set on the scroller itself.
		this.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}
	
	@Override
	public final void setItemText (String newValue, int index) {
		if (newValue == null || items == null) {
			return;
		}
		// Expects the label's container at this index with the label as child 0, which is the
		// shape addItem(String, String) builds.
		LinearLayout wrapper  = (LinearLayout) itemRow.getChildAt(index);
		ItemLabel label = (ItemLabel) wrapper.getChildAt(0);
		label.setLabel(newValue);
	}

	@Override
	public final void setContentVisibility(int visibility) {
		itemRow.setVisibility(visibility);
	}

	@Override
	public final void setSelectedSkin(ViewStyle skin) {
		selectedSkin = skin;
	}

	@Override
	public final void setNormalSkin(ViewStyle skin) {
		normalSkin = skin;
	}

	@Override
	public final void setSelectedPosition(int index) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		// The old selection loses its skin first; when selectedIndex is -1 this call does nothing.
		setItemSelected(selectedIndex, false);
		setItemSelected(index, true);
		selectedIndex = index;
		View item = itemRow.getChildAt(selectedIndex);
		// Brings the newly selected item into view.
		scrollToView(item);
	}

	@Override
	public final void addClickHandler(OnClickListener listener) {
		clickListener = listener;
	}
	
	@Override
	public final void refresh () {
	}
	
	@Override
	public final void setReadOnly (boolean selectSelected) {
		// With false, every item except the selection gets the normal skin; with true, only the
		// selection has its selected skin applied again. With no selection and true, nothing
		// changes.
		int itemSelected = selectedIndex;
		int count = items.size();
		//unselect all but the current selection
		if (!selectSelected) {
		for (int i=0; i<count; ++i) {
			if (i == itemSelected) {
				continue;
			}
			setItemSelected(i, false);
		}
		}
		if (!selectSelected || itemSelected == -1) {
			return;
		}
		setItemSelected(selectedIndex, true);
	}
	
	@Override
	public final void removeAll () {
		// This releases the labels, empties the list and removes their views from
		// itemRow.
		for (ItemLabel item : items) {
			item.cleanup();
		}
		items.clear();
		itemRow.removeAllViews();
	}
	
	@Override
	public final void removeAt (int index) {
		if (items.elementAt(index) != null) {
			items.elementAt(index).cleanup();
		}
		// The view is removed from itemRow too, so later indices in items and itemRow keep lining
		// up.
		items.removeElementAt(index);
		itemRow.removeViewAt(index);
	}

	final void setItemSelected(int index, boolean state) {
		// Out-of-range indices, including -1, are ignored.
		if (index < 0 || index >= items.size()) {
			return;
		}
		View item = itemRow.getChildAt(index);
		if (item == null) {
			return;
		}
		// A null drawable clears the background when the matching skin was never set.
		Drawable skin = null;
		if (state) {
			if (selectedSkin != null) {
				skin = selectedSkin.getDrawable();
			}
		} else {
			if (normalSkin != null) {
				skin = normalSkin.getDrawable();
			}
		}
		item.setBackgroundDrawable(skin);
	}

	@Override
	public final void cleanup() {
		// The arrow views stay in container; only their images are dropped before the items go.
		if (leftArrow != null) {
			leftArrow.setBackgroundDrawable(null);
		}
		if (rightArrow != null) {
			rightArrow.setBackgroundDrawable(null);
		}
		removeAll();
	}

	@Override
	public final void setHeight(int height) {
	}

	@Override
	public final void setItemHeight(int height) {
		// Converts density-independent units to pixels with rounding: 45 at density 1.5 gives 67.5
		// + 0.5, so 68.
		itemHeight = (int)(((height) * getContext().getResources().getDisplayMetrics().density) + 0.5f);
	}

	@Override
	public final void setItemWidth(int width1) {
		// Same conversion as setItemHeight, stored for items added later.
		itemWidth = (int)(((width1) * getContext().getResources().getDisplayMetrics().density) + 0.5f);
	}

	@Override
	public final void setWidth(int width1) {
	}

	@Override
	public final void setFontStyle(String color) {
		textColor = color;
	}

	@Override
	public final void setFontFamily(String name) {
		fontName = name;
	}

	@Override
	public final void setEdgeListener(EdgeListener listener) {
		wrapListener = listener;
	}

	@Override
	public final void setEdgeStartNotify(boolean state) {
		wrapToStart = state;
	}

	@Override
	public final void setEdgeEndNotify(boolean state) {
		wrapToEnd = state;
	}

	@Override
	public final void setPaddingLeft(int size) {
	}

	@Override
	public final void setDisplayMode(int length) {
	}

	@Override
	public final void setVisible(boolean visible) {
	}

	@Override
	public final void setArrowsEnabled(boolean state) {
		arrowsEnabled = state;
	}

	@Override
	public final void setRightArrowImage(String path) {
		rightArrowImage = path;
	}

	@Override
	public final void setItemSource(StateListener listener) {
	}

	@Override
	public final void setCaption(String title) {
	}

	@Override
	public final void setLeftArrowImage(String path) {
		leftArrowImage = path;
	}
	
	final void updateArrows() {
		// The arrows are null when initItemViews did not build them.
		if (leftArrow == null || rightArrow == null) {
			return;
        }
		// Example with five items: currentIndex 4 hides the right arrow, 0 hides the left, and any
		// other index shows both.
		if (items.size() > 1) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			if (currentIndex == items.size()-1) {
              rightArrow.setVisibility(View.INVISIBLE);
			} else if (currentIndex == 0){
              leftArrow.setVisibility(View.INVISIBLE);
			}
		} else {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void setSpacing(int spacing) {
		// Repeated calls change only the first entry; the other three stay 0.
		if (spacingArray != null) {
			spacingArray[0] = spacing;
		} else {
			spacingArray = new int[]{spacing, 0, 0, 0};
		}
	}

	@Override
	public final void setInteractive(boolean state) {
	}

	@Override
	public final void setFocus() {
		// Focusable in touch mode is turned on only long enough for requestFocus to work in touch
		// mode.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public final void setItemsPerRow(int max) {
	}

	@Override
	public final void setHelpText(String text) {
	}

	@Override
	public final void setErrorText(String skin) {
	}

	@Override
	public final void addItemAt(String key, int index, String value) {
	}
	
	@Override
	public final void reloadData () {
		
	}

	@Override
	public final String getViewTypeName() {
		// Name reported for this view type.
		return "KonyHScrollView";
	}
}
