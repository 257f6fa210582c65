/*
 * A vertical list widget that groups item views into rows, each with an optional title header,
 * optional dividers between items and backgrounds that change with state and position. Items are
 * placed with addViewAt or addViewWithParams, and each row keeps its own item list in step with
 * its child views, so a flat item index runs across the rows in order. Style setters store
 * ViewStyle objects and lower a matching corner radius by half the border width; initSegmentViews
 * and applyRowStyles later turn them into row, header and per-item StateListDrawables. Taps go
 * through one shared listener that tracks the focused item, applies single or multi selection by
 * mode and reports the flat index to the change handler. Each item gets the same context menu,
 * built from the registered entries.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.layout.PaddedDrawable;

import com.solvavo.android.KonyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public final class SegmentUI extends LinearLayout implements MenuItem.OnMenuItemClickListener, android.view.View.OnCreateContextMenuListener, TypedView, SegmentLayoutSettings, SegmentSelectable {
	
	/**
	 * Starting value for all five radius fields: 10 dp converted to pixels by ViewStyle.dpToPx in
	 * the static block.
	 */
	private static final float defaultCornerRadius;
	private Context context;
	private ItemClickListener clickHandler;
	private LinearLayout.LayoutParams itemLayoutParams;
	private boolean marginsSet;
	/**
	 * Item padding in left, top, right, bottom order, applied by configureItem; setOrder adds to
	 * it instead of replacing it.
	 */
	private int[] padding = {
	    0, 0, 0, 0
	};
	private boolean roundedCorners;
	private boolean dividersEnabled;
	private int dividerThickness;
	private int dividerColor;
	private ViewStyle labelStyle;
	private ViewStyle firstStyle;
	private ViewStyle baseStyle;
	private ViewStyle bottomStyle;
	private String TAG = "KonySegmentUI";
	/**
	 * One entry per row, inserted by addRow at the same index the row takes among this layout's
	 * children.
	 */
	private ArrayList<SegmentRow> rows;
	private LinearLayout navLayout;
	Button prevButton;
	private Button nextButton;
	private Vector<ContextMenuEntry> contextMenuEntries = new Vector<ContextMenuEntry>();
	private ContextMenuListener contextMenuListener = null;
	SegmentSelectable.SelectionCallback actionListener;
	private float topCornerRadius;
	private boolean highlightSelection;
	/**
	 * Item behind the single-selection index, the highlight and the context menu target;
	 * removeItemAt, removeAllRows and cleanup reset it to null.
	 */
	private SegmentItem focusedItem;
	/**
	 * Change handler that ItemClickListener tells the flat index and selected flag after each tap.
	 */
	IndexedToggleListener selectionListener;
	/**
	 * Selection mode: clicks toggle selection only in modes 1 and 2, mode 2 uses selectedItems,
	 * and setSizes returns at once in mode 0.
	 */
	private int mode;
	private float firstCornerRadius;
	private ViewStyle pressedStyle;
	/**
	 * Set by initSegmentViews so its layout and styling run only once; later restyling calls
	 * applyRowStyles directly.
	 */
	private boolean laidOut;
	private String unselectedLabel;
	private String selectedLabel;
	/**
	 * Created only by setMode(2); while it is null, getSelectedViews returns null.
	 */
	private ArrayList<SegmentItem> selectedItems;
	/**
	 * In mode 1, the resource label of the one selected item, kept so that selecting another item
	 * can reset it.
	 */
	private ItemLabel selectedToggle;
	private android.view.View.OnClickListener navClickListener;
	private float containerRadius;
	private float bottomCornerRadius;
	private float pressedCornerRadius;

	static {
		Boolean.valueOf(false);
		Boolean.valueOf(true);
		defaultCornerRadius = ViewStyle.dpToPx(10);
	}

	public SegmentUI(Context context) {
		super(context);
		this.topCornerRadius = defaultCornerRadius;
		this.firstCornerRadius = defaultCornerRadius;
		this.containerRadius = defaultCornerRadius;
		this.bottomCornerRadius = defaultCornerRadius;
		this.pressedCornerRadius = defaultCornerRadius;
		this.laidOut = false;
		this.navClickListener = new NavigationClickListener(this);
		this.highlightSelection = false;
		this.context = context;
		this.clickHandler = new ItemClickListener();
		// TableLayout.LayoutParams is a LinearLayout.LayoutParams subclass; -1 and -2 are
		// MATCH_PARENT width and WRAP_CONTENT height, and initSegmentViews applies these params to
		// this whole view.
		this.itemLayoutParams = new TableLayout.LayoutParams(-1, -2);
		super.setOrientation(LinearLayout.VERTICAL);
		this.rows = new ArrayList<SegmentRow>();
	}

	@Override
	public final void addChild(ViewStyle style) {
		this.firstStyle = style;
		int border_wid = this.firstStyle != null ? this.firstStyle.getBorderWidth() : 0;
		this.firstCornerRadius -= border_wid / 2f;
	}

	@Override
	public final void removeChild(ViewStyle viewstyle) {
		this.baseStyle = viewstyle;
		int border_wid = this.baseStyle != null ? this.baseStyle.getBorderWidth() : 0;
		if (this.baseStyle != null) {
			int cornrad = this.baseStyle.getCornerRadius();
			if (cornrad != 0) {
				this.firstCornerRadius = cornrad;
				this.containerRadius = cornrad;
				this.bottomCornerRadius = cornrad;
				this.pressedCornerRadius = cornrad;
			}
		}
		this.topCornerRadius = defaultCornerRadius - border_wid / 2f;
	}

	@Override
	public final void setMargins(int margins[]) {
		marginsSet = true;
		itemLayoutParams.leftMargin = margins[0];
		itemLayoutParams.topMargin = margins[1];
		itemLayoutParams.rightMargin = margins[2];
		itemLayoutParams.bottomMargin = margins[3];
	}

	@Override
	public final void setOrder(int padding[]) {
		for (int i = 0; i < 4; i++) {
			this.padding[i] += padding[i];
		}

	}

	@Override
	public final void setPrevButtonVisible(boolean flag) {
		if (prevButton != null) {
			prevButton.setVisibility(flag ? 0 : 8);
		}
	}

	@Override
	public final void setNextButtonVisible(boolean flag) {
		if (nextButton != null) {
			nextButton.setVisibility(flag ? 0 : 8);
		}
	}

	@Override
	public final void setFlags(boolean flag, boolean flag1) {
		if (navLayout == null) {
			navLayout = new LinearLayout(context);
			navLayout.setGravity(5);
			if (prevButton == null) {
				prevButton = new Button(context);
				prevButton.setText("Prev");
				prevButton.setOnClickListener(navClickListener);
				navLayout.addView(prevButton);
				prevButton.setVisibility(flag ? 0 : 8);
			}
			if (nextButton == null) {
				nextButton = new Button(context);
				nextButton.setText("Next");
				nextButton.setOnClickListener(navClickListener);
				navLayout.addView(nextButton);
				nextButton.setVisibility(flag1 ? 0 : 8);
			}
			super.addView(navLayout);
		} else {
			prevButton.setVisibility(flag ? 0 : 8);
			nextButton.setVisibility(flag1 ? 0 : 8);
		}
	}

	/**
	 * Gives an item full width, focusability and the shared context menu. The click listener is
	 * attached only when there is no slot or the slot is flagged, so unflagged items never reach
	 * ItemClickListener. The slot becomes the view tag, which toggleSelection, clearSelection,
	 * cleanup and updateItemBackgrounds read back.
	 */
	private void configureItem(View view, WidgetSlot widgetslot) {
		view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		view.setFocusable(true);
		if (widgetslot == null || widgetslot.flagged) {
			view.setOnClickListener(clickHandler);
		}
		view.setOnCreateContextMenuListener(this);
		if (widgetslot != null) {
			view.setTag(widgetslot);
		}
	}

	/**
	 * ArrayList.add throws when index is greater than the current row count, so rows have to be
	 * created in index order.
	 */
	private SegmentRow addRow(int index) {
		SegmentRow row = new SegmentRow(context);
		row.setOrientation(VERTICAL);
		rows.add(index, row);
		super.addView(row, index);
		return row;
	}

	@Override
	public final void addViewAt(View view, int index, WidgetSlot widgetslot) {
		SegmentRow row = null;
		if (index < rows.size()) {
			row = rows.get(index);
		}
		if (row == null) {
			row = addRow(index);
		}
		SegmentItem item = (SegmentItem) view;
		// The row already exists at this point even when the item is dropped; a dropped item never
		// enters row.items and takes no index.
		if (!hasVisibleContent(item)) {
			return;
		}
		if (dividersEnabled && row.items.size() > 0) {
			SegmentDivider segmentdivider = new SegmentDivider(context);
			segmentdivider.setOrientation(1);
			segmentdivider.setColor(dividerColor);
			segmentdivider.setThickness(dividerThickness);
			segmentdivider.setFullWidth(true);
			segmentdivider.applyLayout();
			row.addView(segmentdivider);
		}
		configureItem(view, widgetslot);
		row.items.add(item);
		row.addView(view);
	}

	/**
	 * True when some child is visible; a visible nested SegmentItem counts only if it has visible
	 * content itself, checked recursively. An item with no children gives false.
	 */
	private boolean hasVisibleContent(SegmentItem segmentitem) {
		int count = segmentitem.getChildCount();
		boolean flag = false;
		for (int i = 0; i < count; i++) {
			View child = segmentitem.getChildAt(i);
			flag = child.getVisibility() == View.VISIBLE ? true : false;
			if ((child instanceof SegmentItem) && flag == true) {
				flag = hasVisibleContent((SegmentItem) child);
			}
			if (flag == true) {
				break;
			}
		}

		return flag;
	}

	// Child position of the item within the row, counting the header and any dividers
	private int indexInRow(int index, SegmentRow segmentrow) {
		// Example with a header and dividers, index 2: start at 1, items 0 and 1 add 2 each,
		// giving 5, in the child order header, item, divider, item, divider, item. An index past
		// the end gives the position after the last counted item.
		int resultindex = 0;
		if (segmentrow.header != null) {
			resultindex++;
		}
		int i = 0;
		for (Iterator iterator = segmentrow.items.iterator(); iterator.hasNext();) {
			iterator.next();
			if (i == index) {
				break;
			}
			resultindex++;
			i++;
			if (dividersEnabled) {
				resultindex++;
			}
		}

		return resultindex;
	}

	@Override
	public final void addViewWithParams(View view, int index, int rowindex, WidgetSlot widgetslot) {
		SegmentItem item = (SegmentItem) view;
		SegmentDivider segmentdivider;
		if (!hasVisibleContent(item)) {
			return;
		}
		configureItem(view, widgetslot);
		SegmentRow row = rows.get(rowindex);
		// The new view goes at the computed child position and its divider right after it. This
		// keeps the item-then-divider layout that indexInRow counts on. An appended view goes at
		// the end, with its divider inserted before it.
		int id = index == row.items.size() ? row.getChildCount() : indexInRow(index, row);
		row.addView(view, id);
		if (index < row.items.size()) {
			id++;
		}
		// The size is checked before items.add, so the first item of an empty row gets no divider.
		if (dividersEnabled && row.items.size() > 0) {
			segmentdivider = new SegmentDivider(context);
			segmentdivider.setOrientation(LinearLayout.VERTICAL);
			segmentdivider.setColor(dividerColor);
			segmentdivider.setThickness(dividerThickness);
			segmentdivider.setFullWidth(true);
			segmentdivider.applyLayout();
			row.addView(segmentdivider, id);
		}
		row.items.add(index, item);
		// Without rounded corners and a bottom style, every position gets the same kind of
		// background, so only then do shifted positions need a rebuild.
		if (roundedCorners || bottomStyle != null) {
			updateItemBackgrounds(row);
		}
	}

	@Override
	public final void removeItemAt(int index, int rowindex) {
		SegmentRow row = rows.get(rowindex);
		int id = indexInRow(index, row);
		if (selectedItems != null) {
			// selectedItems holds SegmentItems, so passing the child view drops it from a
			// multi-selection when present.
			selectedItems.remove(row.getChildAt(id));
		}
		if (id == row.getChildCount() - 1) {
			row.removeViewAt(id);
			if (dividersEnabled && row.items.size() > 1) {
				row.removeViewAt(id - 1);
			}
		} else {
			row.removeViewAt(id);
			if (dividersEnabled) {
				row.removeViewAt(id);
			}
		}
		row.items.remove(index);
		if (roundedCorners || bottomStyle != null) {
			updateItemBackgrounds(row);
		}
		// Cleared unconditionally, even when a different item had focus.
		focusedItem = null;
	}

	@Override
	public final void removeAllRows() {
		// Views are removed, and the row list is emptied too, so addViewAt
		// starts again from row 0.
		super.removeAllViews();
		rows.clear();
		if (selectedItems != null) {
			selectedItems.clear();
		}
		// The label belonged to a removed view, so it is forgotten with the rows.
		selectedToggle = null;
		focusedItem = null;
	}

	@Override
	public final View getFocusedView() {
		if (focusedItem != null) {
			return focusedItem;
		} else {
			return null;
		}
	}

	@Override
	public final void setColumnCount(int flag) {
		super.setVisibility(flag);
	}

	@Override
	public final void initSegmentViews() {
		if (laidOut) {
			return;
		}
		if (!marginsSet && roundedCorners) {
			itemLayoutParams.leftMargin = 10;
			itemLayoutParams.rightMargin = 10;
		}
		setLayoutParams(itemLayoutParams);
		applyRowStyles();
		laidOut = true;
	}

	@Override
	public final void setToggleCallback(SegmentSelectable.SelectionCallback selectionCallback) {
		actionListener = selectionCallback;
	}

	@Override
	public final void setChangeHandler(IndexedToggleListener indexedToggleListener) {
		selectionListener = indexedToggleListener;
	}

	/**
	 * Flat index across rows: the for loop's update step adds each non-matching row's size. With
	 * rows of 3 and 2 items and the view at position 1 of the second row, the result is 3 + 1 = 4;
	 * -1 when not found.
	 */
	private int indexOfView(View view) {
		int index = 0;
		SegmentRow row;
		for (Iterator iterator = rows.iterator(); iterator.hasNext(); index += row.items.size()) {
			row = (SegmentRow) iterator.next();
			int id = row.items.indexOf(view);
			if (id != -1) {
				return index + id;
			}
		}

		return -1;
	}

	@Override
	public final void setRowCount(int index) {
		if (index == -1 && highlightSelection && focusedItem != null) {
			focusedItem.setSelected(false);
			focusedItem.clearFocus();
			focusedItem = null;
			return;
		}
		if (index < 0) {
			return;
		}
		int rowsize;
		Iterator irows = rows.iterator();
		int id = index;
		while (irows.hasNext()) {
			SegmentRow row = (SegmentRow) irows.next();
			rowsize = row.items.size();
			if (id >= rowsize) { // not this row
				id -= rowsize;
				continue;
			}
			if (focusedItem != null) {
				focusedItem.setSelected(false);
			}
			focusedItem = (SegmentItem) row.items.get(id);
			if (highlightSelection) {
				focusedItem.setSelected(highlightSelection);
			}
			requestItemFocus();
			return;
		}

		KonyApplication.getLogger().log(2, TAG, "Invalid focused index to set at: " + index + " in segment ");
	}

	/**
	 * Entries keep insertion order, and every context menu lists them all.
	 */
	public final void addContextMenuEntry(ContextMenuEntry contextmenuentry) {
		contextMenuEntries.add(contextmenuentry);
	}

	public final void setContextMenuListener(ContextMenuListener contextmenulistener) {
		contextMenuListener = contextmenulistener;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
		menu.clear();
		if (!contextMenuEntries.isEmpty()) {
			android.view.MenuItem menuItem;
			for (Iterator it = contextMenuEntries.iterator(); it.hasNext(); menuItem.setOnMenuItemClickListener(this)) {
				ContextMenuEntry contextmenuentry = (ContextMenuEntry) it.next();
				menuItem = menu.add(0, contextmenuentry.menuId.hashCode(), 0, contextmenuentry.title);
				Drawable drawable = ViewStyle.loadDrawable(contextmenuentry.label);
				if (drawable != null) {
					menuItem.setIcon(drawable);
				}
			}

			focusedItem = (SegmentItem) view;
		}
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menuitem) {
		if (contextMenuListener != null) {
			ContextMenuEntry contextmenuentry;
			for (Iterator iterator = contextMenuEntries.iterator(); iterator.hasNext();) {
				contextmenuentry = (ContextMenuEntry) iterator.next();
				if (menuitem.getItemId() == contextmenuentry.menuId.hashCode()) {
					contextMenuListener.onItemClick(contextmenuentry);
					return true;
				}
			}

		}
		return false;
	}

	@Override
	public final void setOpaque(boolean flag) {
		roundedCorners = flag;
	}

	@Override
	public final void setDividerValues(int thickness, int color) {
		dividersEnabled = true;
		dividerThickness = thickness;
		dividerColor = color;
	}

	@Override
	public final void setSelectedItem(ViewStyle viewstyle) {
		labelStyle = viewstyle;
		int border_wid = labelStyle != null ? labelStyle.getBorderWidth() : 0;
		containerRadius -= border_wid / 2f;
	}

	/**
	 * Replaces the focused item without highlighting the new one; the old one is unselected only
	 * when highlighting is on.
	 */
	public final void setFocusedView(View view) {
		if (highlightSelection && focusedItem != null) {
			focusedItem.setSelected(false);
		}
		focusedItem = (SegmentItem) view;
	}

	@Override
	public final void cleanup() {
		selectedToggle = null;
		int count = this.getChildCount();
	    for (int n = 0; n < count; ++n) {
	      Object obj;
	      LinearLayout child = (LinearLayout) this.getChildAt(n);
	      
	      if (child.getChildCount() > 0 && ((obj = child.getChildAt(0).getTag()) instanceof WidgetSlot)) {
	        WidgetSlot slot = (WidgetSlot) obj;
	        slot.cleanup();
	      }
	    }
	    
		Iterator irows = rows.iterator();
		while (irows.hasNext()) {
			SegmentRow segmentrow = (SegmentRow) irows.next();
			segmentrow.setBackgroundDrawable(null);
			if (segmentrow.header != null) {
				segmentrow.header.setBackgroundDrawable(null);
			}
		}

		if (selectedItems != null) {
			selectedItems.clear();
		}
		selectedItems = null;
		selectedToggle = null;
		focusedItem = null;
		removeAllRows();
	}

	@Override
	public final void addRow(ViewStyle viewstyle) {
		bottomStyle = viewstyle;
		int border_wid = bottomStyle != null ? bottomStyle.getBorderWidth() : 0;
		bottomCornerRadius -= border_wid / 2f;
	}

	@Override
	public final void setMode(int m) {
		mode = m;
		if (mode == 2) {
			selectedItems = new ArrayList<SegmentItem>(1);
		}
	}

	@Override
	public final void setUnselectedLabel(String selected) {
		unselectedLabel = selected;
	}

	@Override
	public final void setSelectedLabel(String text) {
		selectedLabel = text;
	}

	@Override
	public final int[] getSelectedIndices() {
		if (mode == 1) {
			int selectedIndex = getSelectedIndex();
			if (selectedIndex == -1) {
				return null;
			} else {
				return (new int[] {
					selectedIndex
				});
			}
		}
		if (mode == 2) {
			if (selectedItems == null) {
				return null;
			}
			int indices[] = new int[selectedItems.size()];
			for (int i = 0; i < indices.length; i++) {
				indices[i] = indexOfView((View) selectedItems.get(i));
			}

			return indices;
		} else {
			return null;
		}
	}

	@Override
	public final View[] getSelectedViews() {
		if (selectedItems == null) {
			return null;
		}
		View views[] = new View[selectedItems.size()];
		for (int i = 0; i < views.length; i++) {
			views[i] = (View) selectedItems.get(i);
		}

		return views;
	}

	@Override
	public final void setSizes(int indices[]) {
		if (mode == 0) {
			return;
		}
		if (mode == 2) {
			clearSelection();
		}
		for (int i = 0; i < indices.length; i++) {
			// Same row walk as setRowCount: subtract each row size until the index fits inside a
			// row.
			int id = indices[i];
			Iterator irows = rows.iterator();
			View view = null;
			while (irows.hasNext()) {
				SegmentRow segmentrow = (SegmentRow) irows.next();
				int rowsize = segmentrow.items.size();
				if (id >= rowsize) { // not this row
					id -= rowsize;
					continue;
				}
				view = (View) segmentrow.items.get(id);
				break;
			}
			if (view != null) {
				toggleSelection(view);
				if (mode == 1) {
					focusedItem = (SegmentItem) view;
				}
			}
		}
	}

	public final int getSelectedIndex() {
		if (focusedItem == null) {
			return -1;
		} else {
			return indexOfView(focusedItem);
		}
	}

	@Override
	public final void clearSelection() {
		if (mode == 2) {
			for (Iterator iterator = selectedItems.iterator(); iterator.hasNext();) {
				View view = (View) iterator.next();
				ItemLabel toggleButton = ((WidgetSlot) view.getTag()).resource;
				toggleButton.setLabel(selectedLabel);
				toggleButton.setTag(FALSE_VALUE);
			}

			selectedToggle = null;
			selectedItems.clear();
		} else if (mode == 1) {
			if (selectedToggle != null) {
				selectedToggle.setLabel(selectedLabel);
				selectedToggle.setTag(FALSE_VALUE);
				selectedToggle = null;
				focusedItem = null;
			}
		}
	}

	/**
	 * Flips one item's selection through the Boolean tag on its slot's resource label, so the item
	 * needs a WidgetSlot tag and the resource a Boolean tag. Returns whether the item ends
	 * selected: an already selected item stays selected in mode 1, and in mode 2 is removed with
	 * false returned. Selecting shows unselectedLabel and deselecting shows selectedLabel, as
	 * clearSelection does.
	 */
	private boolean toggleSelection(View view) {
		SegmentItem segmentitem = (SegmentItem) view;
		WidgetSlot widgetslot = (WidgetSlot) segmentitem.getTag();
		ItemLabel resource = widgetslot.resource;
		boolean selectedLabel = true;

		if (((Boolean) resource.getTag()).booleanValue() == true) {
			// only multi-select lets an item be deselected by clicking it again
			if (mode == 2) {
				selectedToggle = null;
				resource.setLabel(this.selectedLabel);
				resource.setTag(FALSE_VALUE);
				selectedItems.remove(view);
				selectedLabel = false;
			}
		} else {
			resource.setLabel(unselectedLabel);
			resource.setTag(TRUE_VALUE);
			// Single selection: the previous toggle is reset before this one takes its place.
			if (mode == 1) {
				if (selectedToggle != null) {
					selectedToggle.setLabel(this.selectedLabel);
					selectedToggle.setTag(FALSE_VALUE);
				}
				selectedToggle = resource;
			} else {
				selectedItems.add(segmentitem);
			}
			selectedLabel = true;
		}
		return selectedLabel;
	}

	@Override
	public final void setSectionTitle(String title, int index) {
		SegmentRow row = null;
		SegmentLabel segmentLabel = new SegmentLabel(context);
		segmentLabel.titleView.setText(title);
		if (index < rows.size()) {
			row = (SegmentRow) rows.get(index);
		}
		if (row == null) {
			row = addRow(index);
		}
		row.header = segmentLabel;
		row.addView(segmentLabel);
		segmentLabel.setPadding(padding[0] + 2, 3, padding[2] + 2, 3);
	}

	/**
	 * StateListDrawable uses the first entry whose states match, so focused, selected and pressed
	 * come before the plain enabled entry. Focused and selected use the first style; pressed uses
	 * the pressed style when set, else the first style too. When enabled is false only the idle
	 * entry is added.
	 */
	private Drawable buildStateDrawable(int cell, ViewStyle state, boolean enabled) {
		StateListDrawable  statelistdrawable = new StateListDrawable();
		if (enabled) {
			statelistdrawable.addState(FOCUSED_STATE_SET, buildDefaultDrawable(cell));
			statelistdrawable.addState(SELECTED_STATE_SET, buildDefaultDrawable(cell));
			statelistdrawable.addState(PRESSED_ENABLED_STATE_SET, pressedStyle != null ? buildPressedDrawable(cell) : buildDefaultDrawable(cell));
		}
		statelistdrawable.addState(ENABLED_STATE_SET, getStyleDrawable(cell, state));
		return statelistdrawable;
	}

	// Like buildStateDrawable, but the idle state uses the bottom style when one is set
	private Drawable buildSeparatedDrawable(int cell, ViewStyle state, boolean enabled) {
		// Used for odd item positions; with no bottom style the result matches buildStateDrawable.
		StateListDrawable statelistdrawable = new StateListDrawable();
		if (enabled) {
			statelistdrawable.addState(FOCUSED_STATE_SET, buildDefaultDrawable(cell));
			statelistdrawable.addState(SELECTED_STATE_SET, buildDefaultDrawable(cell));
			statelistdrawable.addState(PRESSED_ENABLED_STATE_SET, pressedStyle != null ? buildPressedDrawable(cell) : buildDefaultDrawable(cell));
		}
		Drawable drawable = null;
		if (bottomStyle != null) {
			drawable = null;
			if (bottomStyle != null || state != null) {
				int cornrad;
				// Cell codes as in getStyleDrawable, rounded with bottomCornerRadius; unknown
				// codes give a null idle drawable.
				switch (cell) {
				default:
					break;

				case 0: // '\0'
					drawable = getLastStyleDrawable(state);
					break;

				case 1: // '\001'
					drawable = getLastStyleDrawable(state);
					cornrad = 0;
					if (state == null) {
						if (bottomStyle != null) {
							cornrad = bottomStyle.getCornerRadius();
						}
					} else {
						cornrad = state.getCornerRadius();
					}
					if (cornrad == 0 && (drawable instanceof PaddedDrawable)) {
						((PaddedDrawable) drawable).setCornerRadii(new float[] {
							bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, 0.0F, 0.0F, 0.0F, 
							0.0F
						});
					}
					break;

				case 2: // '\002'
					drawable = getLastStyleDrawable(state);
					cornrad = 0;
					if (state == null) {
						if (bottomStyle != null) {
							cornrad = bottomStyle.getCornerRadius();
						}
					} else {
						cornrad = state.getCornerRadius();
					}
					if (cornrad == 0 && (drawable instanceof PaddedDrawable)) {
						((PaddedDrawable) drawable).setCornerRadii(new float[] {
							0.0F, 0.0F, 0.0F, 0.0F, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, 
							bottomCornerRadius
						});
					}
					break;

				case 3: // '\003'
					drawable = getLastStyleDrawable(state);
					cornrad = 0;
					if (state == null) {
						if (bottomStyle != null) {
							cornrad = bottomStyle.getCornerRadius();
						}
					} else {
						cornrad = state.getCornerRadius();
					}
					if (cornrad == 0 && (drawable instanceof PaddedDrawable)) {
						((PaddedDrawable) drawable).setCornerRadius(bottomCornerRadius);
					}
					break;
				}
			}
			statelistdrawable.addState(ENABLED_STATE_SET, drawable);
		} else {
			statelistdrawable.addState(ENABLED_STATE_SET, getStyleDrawable(cell, state));
		}
		return ((Drawable) (statelistdrawable));
	}

	/**
	 * Idle background per cell. Cell 0 keeps the style's shape, 1 sets the first four of the eight
	 * corner radii to topCornerRadius, 2 the last four, and 3 all corners; updateItemBackgrounds
	 * uses 1 for a row's first item, 2 for its last and 3 for a lone one. Rounding happens only
	 * when the style in use has a zero radius and the drawable is a PaddedDrawable.
	 */
	private Drawable getStyleDrawable(int cell, ViewStyle state) {
		if (baseStyle == null && state == null) {
			return null;
		}
		Drawable drawable;
		int cornrad;
		switch (cell) {
		default:
			drawable = null;
			break;

		case 0: // '\0'
			drawable = getBaseStyleDrawable(state);
			break;

		case 1: // '\001'
			drawable = getBaseStyleDrawable(state);
			cornrad = 0;
			if (state == null) {
				if (baseStyle != null) {
					cornrad = baseStyle.getCornerRadius();
				}
			} else {
				cornrad = state.getCornerRadius();
			}
			if (cornrad == 0 && (drawable instanceof PaddedDrawable)) {
				((PaddedDrawable) drawable).setCornerRadii(new float[] {
					topCornerRadius, topCornerRadius, topCornerRadius, topCornerRadius, 0.0F, 0.0F, 0.0F, 0.0F
				});
			}
			break;

		case 2: // '\002'
			drawable = getBaseStyleDrawable(state);
			cornrad = 0;
			if (state == null) {
				if (baseStyle != null) {
					cornrad = baseStyle.getCornerRadius();
				}
			} else {
				cornrad = state.getCornerRadius();
			}
			if (cornrad == 0 && (drawable instanceof PaddedDrawable)) {
				((PaddedDrawable) drawable).setCornerRadii(new float[] {
					0.0F, 0.0F, 0.0F, 0.0F, topCornerRadius, topCornerRadius, topCornerRadius, topCornerRadius
				});
			}
			break;

		case 3: // '\003'
			drawable = getBaseStyleDrawable(state);
			cornrad = 0;
			if (state == null) {
				if (baseStyle != null) {
					cornrad = baseStyle.getCornerRadius();
				}
			} else {
				cornrad = state.getCornerRadius();
			}
			if (cornrad == 0 && (drawable instanceof PaddedDrawable)) {
				((PaddedDrawable) drawable).setCornerRadius(topCornerRadius);
			}
			break;
		}
		return drawable;
	}

	/**
	 * Focused and selected background per cell, rounded with firstCornerRadius; with no first
	 * style a plain PaddedDrawable of a fixed colour is used instead.
	 */
	private Drawable buildDefaultDrawable(int cell) {
		Drawable drawable;
		int cornrad = 0;
		switch (cell) {
		default:
			drawable = null;
			break;

		case 0: // '\0'
			drawable = getFirstStyleDrawable();
			break;

		case 1: // '\001'
			drawable = getFirstStyleDrawable();
			cornrad = 0;
			if (this.firstStyle != null) {
				cornrad = this.firstStyle.getCornerRadius();
			}
			if (cornrad == 0 && (drawable instanceof PaddedDrawable)) {
				((PaddedDrawable) drawable).setCornerRadii(new float[] {
					firstCornerRadius, firstCornerRadius, firstCornerRadius, firstCornerRadius, 0.0F, 0.0F, 0.0F, 0.0F
				});
			}
			break;

		case 2: // '\002'
			drawable = getFirstStyleDrawable();
			cornrad = 0;
			if (this.firstStyle != null) {
				cornrad = this.firstStyle.getCornerRadius();
			}
			if (cornrad == 0 && (drawable instanceof PaddedDrawable)) {
				((PaddedDrawable) drawable).setCornerRadii(new float[] {
					0.0F, 0.0F, 0.0F, 0.0F, firstCornerRadius, firstCornerRadius, firstCornerRadius, firstCornerRadius
				});
			}
			break;

		case 3: // '\003'
			drawable = getFirstStyleDrawable();
			cornrad = 0;
			if (this.firstStyle != null) {
				cornrad = this.firstStyle.getCornerRadius();
			}
			if (cornrad == 0 && (drawable instanceof PaddedDrawable)) {
				((PaddedDrawable) drawable).setCornerRadius(firstCornerRadius);
			}
			break;
		}
		return drawable;
	}

	/**
	 * Pressed background per cell, rounded with pressedCornerRadius; null without a pressed style,
	 * a case buildStateDrawable avoids by using the first style.
	 */
	private Drawable buildPressedDrawable(int cell) {
		Drawable drawable;
		switch (cell) {
		default:
			return null;

		case 0: // '\0'
			if (pressedStyle == null) {
				return null;
			} else {
				return pressedStyle.createDrawable(true);
			}

		case 1: // '\001'
			if (pressedStyle == null) {
				return null;
			}
			drawable = pressedStyle.createDrawable(true);
			if (pressedStyle.getCornerRadius() == 0 && (drawable instanceof PaddedDrawable)) {
				((PaddedDrawable) drawable).setCornerRadii(new float[] {
					pressedCornerRadius, pressedCornerRadius, pressedCornerRadius, pressedCornerRadius, 0.0F, 0.0F, 0.0F, 0.0F
				});
			}
			return drawable;

		case 2: // '\002'
			if (pressedStyle == null) {
				return null;
			}
			drawable = pressedStyle.createDrawable(true);
			if (pressedStyle.getCornerRadius() == 0 && (drawable instanceof PaddedDrawable)) {
				((PaddedDrawable) drawable).setCornerRadii(new float[] {
					0.0F, 0.0F, 0.0F, 0.0F, pressedCornerRadius, pressedCornerRadius, pressedCornerRadius, 
					pressedCornerRadius
				});
			}
			return drawable;

		case 3: // '\003'
			if (pressedStyle == null) {
				return null;
			}
			drawable = pressedStyle.createDrawable(true);
			if (pressedStyle.getCornerRadius() == 0 && (drawable instanceof PaddedDrawable)) {
				((PaddedDrawable) drawable).setCornerRadius(pressedCornerRadius);
			}
			return drawable;
		}
	}

	/**
	 * A slot's own style wins over the base style; the base style goes through the no-argument
	 * createDrawable and a slot style through createDrawable(true).
	 */
	private Drawable getBaseStyleDrawable(ViewStyle state) {
		Drawable drawable;
		if (state == null) {
			if (baseStyle == null) {
				drawable = null;
			} else {
				drawable = baseStyle.createDrawable();
			}
		} else {
			drawable = state.createDrawable(true);
		}
		return drawable;
	}

	private Drawable getFirstStyleDrawable() {
		Drawable drawable;
		if (firstStyle == null) {
			drawable = new PaddedDrawable(-7829368);
		} else {
			drawable = firstStyle.createDrawable(true);
		}
		return drawable;
	}

	/**
	 * A slot's own style wins over the bottom style; null when both are absent.
	 */
	private Drawable getLastStyleDrawable(ViewStyle state) {
		Drawable drawable;
		if (state == null) {
			if (bottomStyle == null) {
				drawable = null;
			} else {
				drawable = bottomStyle.createDrawable(true);
			}
		} else {
			drawable = state.createDrawable(true);
		}
		return drawable;
	}

	/**
	 * Restyles every row: rounded mode adds 10 px top and bottom margins and marks the header
	 * rounded, then the row background, header look and item backgrounds are set. setSelectedState
	 * and onExpand run it again, and each run builds new drawables.
	 */
	private void applyRowStyles() {
	    for (SegmentRow srow : rows) {
	      int row_marg[];
	      
	      Drawable drawable = null;
	      
	      if (roundedCorners) {
	        row_marg = (new int[] {
	          0, 10, 0, 10
	        });
	        // Edits the row's existing params in place; SegmentRow sets them in its constructor.
	        LinearLayout.LayoutParams linearlayoutparams = (android.widget.LinearLayout.LayoutParams)srow.getLayoutParams();
	        linearlayoutparams.leftMargin = row_marg[0];
	        linearlayoutparams.topMargin = row_marg[1];
	        linearlayoutparams.rightMargin = row_marg[2];
	        linearlayoutparams.bottomMargin = row_marg[3];
	        
	        if (srow.header != null) {
	          SegmentUI.SegmentLabel header = srow.header;
	          
	          header.roundedLabel = true;
	          header.updateCornerRadius();
	        }
	      }
	      
	     // A base style gives the row background with padding enabled, and gets the default radius
	     // only in rounded mode when it has none of its own. Without a base style, rounded mode
	     // draws a 1 dp stroked outline with the default radius; otherwise the row has no
	     // background.
	     if (baseStyle != null) {
	      drawable = baseStyle.createDrawable();
	      if (drawable instanceof PaddedDrawable) {
	        int cornrad = baseStyle.getCornerRadius();
	        if (roundedCorners && cornrad == 0) {
	          ((PaddedDrawable)drawable).setCornerRadius(SegmentUI.defaultCornerRadius);
	        }
	        ((PaddedDrawable)drawable).setPaddingEnabled(true);
	        }
	      } else if (roundedCorners) {
	        PaddedDrawable paddedDrawable = new PaddedDrawable(0);
	        paddedDrawable.setStroke(ViewStyle.dpToPx(1), -16777216);
	        paddedDrawable.setCornerRadius(SegmentUI.defaultCornerRadius);
	        paddedDrawable.setPaddingEnabled(true);
	        drawable = ((Drawable)paddedDrawable);
	      }
	      
	      srow.setBackgroundDrawable(drawable);
	      
	      if (srow.header != null) {
	        SegmentUI.SegmentLabel header = srow.header;
	        
	        if (labelStyle != null) {
	          if (header.titleView != null) {
	            header.titleView.setBackgroundColor(0);
	            labelStyle.applyTo(header.titleView);
	          }
	          Drawable hdrdraw = labelStyle.createDrawable(true);
	          // Only a PaddedDrawable is kept, because header rounding goes through PaddedDrawable
	          // methods; any other drawable leaves the header with no background.
	          header.background = (PaddedDrawable) (hdrdraw instanceof PaddedDrawable ? (PaddedDrawable)hdrdraw : null);
	        } else if (header.titleView != null) {
	          // Without a header style, fixed text settings and a two-colour gradient background
	          // are used.
	          header.titleView.setTextSize(14.0f);
	          header.titleView.setTypeface(Typeface.SANS_SERIF, 1);
	          header.titleView.setTextColor(-1);
	          header.background = new PaddedDrawable(180, new int[] {
	            -16776961, -1
	          }, new float[] {
	            0.0f, 1.0f
	          });
	        } 
	        header.updateCornerRadius();
	        header.setBackgroundDrawable((Drawable)header.background);
	      } 
	      updateItemBackgrounds(srow);
   	    }
	}

	/**
	 * Chooses a cell code per item by position. In rounded mode the first item takes 1, or 3 when
	 * alone; with a header it takes 0, or 2 when alone, and the header's first four radii are
	 * rounded instead; the last item takes 2 and middle items 0. Odd positions use
	 * buildSeparatedDrawable. Example, rounded, no header, three items: plain cell 1, separated
	 * cell 0, plain cell 2.
	 */
	private void updateItemBackgrounds(SegmentRow segmentrow) {
		int numitems = segmentrow.items.size();
		// An empty row only rounds its header, with containerRadius on every corner.
		if (numitems == 0) {
			if (segmentrow.header != null) {
				Drawable drawable = segmentrow.header.getBackground();
				if ((drawable instanceof PaddedDrawable) && roundedCorners) {
					((PaddedDrawable) drawable).setCornerRadius(containerRadius);
				}
			} // if segmentrow.header
			return;
		} // if numitems
		int i = 0;
		while (i < numitems) { 
			ViewStyle slotStyle = null;
			boolean isEnabled = true;
			// Items without a slot tag use the shared styles and count as enabled.
			if (segmentrow.items.get(i).getTag() instanceof WidgetSlot) {
				WidgetSlot widgetslot = (WidgetSlot) segmentrow.items.get(i).getTag();
				slotStyle = widgetslot.state;
				isEnabled = widgetslot.flagged;
			}
			Drawable drawable = null;
			if (roundedCorners) {
				if (i == 0) { // first one
					if (segmentrow.header != null) {
						SegmentLabel segmentlabel = segmentrow.header;
						if (segmentlabel.background != null) {
							int cornerRadius = 0;
							if (labelStyle != null) {
								cornerRadius = labelStyle.getCornerRadius();
							}
							if (segmentlabel.roundedLabel && cornerRadius == 0) {
								segmentlabel.background.setCornerRadii(new float[] {
									containerRadius, containerRadius, 
									containerRadius, containerRadius, 0.0F, 
									0.0F, 0.0F, 0.0F
								});
							}
						}
						if (numitems > 1) {
							drawable = buildStateDrawable(0, slotStyle, isEnabled);
						} else {
							drawable = buildStateDrawable(2, slotStyle, isEnabled);
						}
					} else {
						if (numitems > 1) {
							drawable = buildStateDrawable(1, slotStyle, isEnabled);
						} else {
							drawable = buildStateDrawable(3, slotStyle, isEnabled);
						}
					} // segmentrow.header
				} else if (i == numitems - 1) {
					if (i % 2 == 0) {
						drawable = buildStateDrawable(2, slotStyle, isEnabled);
					} else {
						drawable = buildSeparatedDrawable(2, slotStyle, isEnabled);
					}
				} else {
					if (i % 2 == 0) {
						drawable = buildStateDrawable(0, slotStyle, isEnabled);
					} else {
						drawable = buildSeparatedDrawable(0, slotStyle, isEnabled);
					}
				}
			} else if (i % 2 == 0) {
				drawable = buildStateDrawable(0, slotStyle, isEnabled);
			} else {
				drawable = buildSeparatedDrawable(0, slotStyle, isEnabled);
			} // roundedCorners
			segmentrow.items.get(i).setBackgroundDrawable(drawable);
			i++;
		} // while i < numitems
	}

	@Override
	public final void setSelectedState(boolean flag) {
		applyRowStyles();
	}

	public final int getSelectedIndex_unused_guard() {
		return getSelectedIndex();
	}

	@Override
	public final void removeRow(ViewStyle viewstyle) {
		pressedStyle = viewstyle;
		int border_wid = pressedStyle != null ? pressedStyle.getBorderWidth() : 0;
		pressedCornerRadius -= border_wid / 2f;
	}

	public final void clearContextMenu() {
		contextMenuEntries.clear();
	}

	@Override
	public final void setFocus() {
		this.setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	@Override
	public final void setHighlightSelection(boolean flag) {
		highlightSelection = flag;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (focusedItem != null && highlightSelection) {
			KonyApplication.getLogger().log(1, TAG, "Enter onAttachedToWindow");
			requestItemFocus();
		}
	}

	/**
	 * Needs a non-null focusedItem; same touch-mode sequence as setFocus.
	 */
	private void requestItemFocus() {
		focusedItem.setFocusableInTouchMode(true);
		focusedItem.requestFocus();
		focusedItem.setFocusableInTouchMode(false);
	}

	@Override
	public final void onExpand() {
		applyRowStyles();
	}

	@Override
	public final View getSegmentView() {
		return this;
	}

	@Override
	public final void onCollapse() {}

	@Override
	public final String getViewTypeName() {
		return "KonySegmentUI";
	}

	/**
	 * Handles taps on flagged items: moves the highlight, toggles selection in modes 1 and 2, then
	 * reports the flat index and whether the item ends selected; in other modes the flag stays
	 * true.
	 */
	private final class ItemClickListener
	implements android.view.View.OnClickListener {

		private SegmentUI owner;
		private ItemClickListener() {
			owner = SegmentUI.this;
		}

		@Override
		public final void onClick(View view) {
			if (owner.highlightSelection && owner.focusedItem != null) {
				owner.focusedItem.setSelected(false);
			}
			owner.focusedItem = (SegmentItem) view;
			boolean flag = true;
			if (owner.mode == 2 || owner.mode == 1) {
				flag = owner.toggleSelection(owner.focusedItem);
			}
			if (owner.highlightSelection) {
				owner.focusedItem.setSelected(owner.highlightSelection);
				owner.requestItemFocus();
			}
			if (owner.selectionListener != null) {
				owner.selectionListener.onIndexedToggle(owner.indexOfView(view), flag);
			}
		}

	}

	/**
	 * Row header: a title text view plus the PaddedDrawable background that applyRowStyles and
	 * updateItemBackgrounds round.
	 */
	private final class SegmentLabel extends LinearLayout {

		PaddedDrawable background;
		boolean roundedLabel = false;
		TextView titleView;

		public SegmentLabel(Context context1) {
			super(context1);
			titleView = new TextView(context1);
			addView(titleView);
			setGravity(16);
		}

		/**
		 * Rounds every corner with containerRadius, only in rounded mode and when the header style
		 * has no radius of its own; updateItemBackgrounds then limits this to the first four radii
		 * when the row has items.
		 */
		public final void updateCornerRadius() {
			if (background == null) {
				return;
			}
			int cornrad = 0;
			if (labelStyle != null) {
				cornrad = labelStyle.getCornerRadius();
			}
			if (roundedLabel && cornrad == 0) {
				background.setCornerRadius(containerRadius);
			}
		}

	}

	/**
	 * Vertical row holding an optional header followed by items and dividers; items lists only the
	 * SegmentItems, in display order, and all flat indices are built from it.
	 */
	private final class SegmentRow extends LinearLayout {

		SegmentLabel header;
		ArrayList<SegmentItem> items;
		private android.widget.LinearLayout.LayoutParams rowLayoutParams;

		public SegmentRow(Context context1) {
			super(context1);
			items = new ArrayList<SegmentItem>();
			rowLayoutParams = new android.widget.LinearLayout.LayoutParams(-1, -2);
			setLayoutParams(rowLayoutParams);
		}
	}

}
