/*
 * Declares the contract for a selectable, collapsible segment container. Callers place child views
 * with WidgetSlot layout data and configure rows, columns, weights, sizes and order. Expansion and
 * selection are driven through setFlags, onExpand, onCollapse, removeAllRows and clearSelection.
 * Changes flow back through a SelectionCallback for toggles and an IndexedToggleListener for
 * selection, each registered by its own setter. Getters expose the segment and header Android
 * views and report the current child indices, views and count.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * The Interface SegmentSelectable.
 */
public interface SegmentSelectable {
	
	/**
	 * Sets whether the previous button is visible.
	 * 
	 * @param visible
	 *            true to show the previous button
	 */
	void setPrevButtonVisible(boolean visible);
	
	/**
	 * Sets whether the next button is visible.
	 * 
	 * @param visible
	 *            true to show the next button
	 */
	void setNextButtonVisible(boolean visible);
	
	/**
	 * Adds the view with params.
	 * 
	 * @param child
	 *            the child
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @param params
	 *            the params
	 */
	void addViewWithParams(View child, int width, int height, WidgetSlot params);
	
	
	/**
	 * Adds the view to a particular location within the parent
	 * 
	 * @param view
	 *            the view
	 * @param index
	 *            the index
	 */
	void addViewAt(View view, int index, WidgetSlot slotInfo);

	/**
	 * Sets the toggle callback.
	 */
	void setToggleCallback(SelectionCallback expandCallback);

	/**
	 * Sets the change handler.
	 */
	void setChangeHandler(IndexedToggleListener selectCallback);

	/**
	 * Sets the unselected label.
	 * 
	 * @param label
	 *            the new unselected label
	 */
	void setUnselectedLabel(String label);

	/**
	 * Sets the selected label.
	 * 
	 * @param label
	 *            the new selected label
	 */
	void setSelectedLabel(String label);
	
	/**
	 * Sets the column count.
	 * 
	 * @param distribution
	 *            the column count
	 */
	void setColumnCount(int distribution);
	
	/**
	 * Sets the row count.
	 * 
	 * @param totalItems
	 *            the total items
	 */
	void setRowCount(int totalItems);

	/**
	 * Sets the flags.
	 * 
	 * @param expandOnSelect
	 *            the expand on select
	 * @param expanded
	 *            the expanded
	 */
	void setFlags(boolean expandOnSelect, boolean expanded);

	/**
	 * Sets the margins.
	 * 
	 * @param margins
	 *            left, top, right and bottom
	 */
	void setMargins(int[] margins);

	/**
	 * Cleanup.
	 */
	void cleanup();
	
	/**
	 * Sets the order.
	 * 
	 * @param order
	 *            the new order
	 */
	void setOrder(int[] order);

	/**
	 * Adds the child.
	 * 
	 * @param instance
	 *            the instance
	 */
	void addChild(ViewStyle instance);

	/**
	 * Sets the row heights.
	 * 
	 * @param heights
	 *            the new row heights
	 */
	void setSizes(int[] heights);

	/**
	 * Removes the child.
	 * 
	 * @param instance
	 *            the instance
	 */
	void removeChild(ViewStyle instance);

	/**
	 * Initializes the segment views.
	 */
	void initSegmentViews();

	/**
	 * Gets the segment view.
	 * 
	 * @return the segment view
	 */
	View getSegmentView();

	/**
	 * Gets the focused view.
	 * 
	 * @return the focused view
	 */
	View getFocusedView();

	/**
	 * On expand.
	 */
	void onExpand();
	
	/**
	 * On collapse.
	 */
	void onCollapse();

	/**
	 * Gets the selected indices.
	 * 
	 * @return the selected indices
	 */
	int[] getSelectedIndices();

	/**
	 * Gets the selected views.
	 * 
	 * @return the selected views
	 */
	View[] getSelectedViews();

	/**
	 * Gets the item count.
	 * 
	 * @return the item count
	 */
	int getChildCount();

	/**
	 * Interface fields are implicitly public, static and final. Autoboxing a boolean literal goes
	 * through Boolean.valueOf, so this is the same instance as Boolean.TRUE and identity
	 * comparison with it works.
	 */
	public static final Boolean TRUE_VALUE = true;

	/**
	 * Likewise the same instance as Boolean.FALSE.
	 */
	public static final Boolean FALSE_VALUE = false;


	/**
	 * Clears the selection.
	 */
	void clearSelection();

	/**
	 * Removes all rows.
	 */
	void removeAllRows();
	
	/**
	 * Adds the view.
	 * 
	 * @param view
	 *            the view
	 */
	void addView(View view);

	/**
	 * Removes the item at an index in a row.
	 * 
	 * @param index
	 *            the index in the row
	 * @param rowIndex
	 *            the row index
	 */
	void removeItemAt(int index, int rowIndex);

	/**
	 * Sets the selected item.
	 * 
	 * @param instance
	 *            the new selected item
	 */
	void setSelectedItem(ViewStyle instance);

	/**
	 * Sets the focus.
	 */
	void setFocus();

	/**
	 * Sets the mode.
	 * 
	 * @param mode
	 *            the new mode
	 */
	void setMode(int mode);
	
	/**
	 * Takes a single flag. Nothing in the interface links it to setMode or the other state
	 * setters, so its effect is defined only by implementations.
	 */
	void setOpaque(boolean enabled);
	
	/**
	 * The Interface IndexCallback.
	 */
	public static interface IndexCallback {
		
		/**
		 * On index changed.
		 * 
		 * @param index
		 *            the index
		 */
		public void onIndexChanged(int index);
	}
	
	/**
	 * The Interface SelectionCallback.
	 */
	public static interface SelectionCallback {
		
		/**
		 * On toggled.
		 * 
		 * @param selected
		 *            the selected
		 */
		public void onToggled(boolean selected);
	}
}
