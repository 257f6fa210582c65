/*
 * Declares the contract for a view that hosts a collection of items and gives it no behaviour of
 * its own. Callers configure layout through setters for gravity, visibility, display mode,
 * margins, padding, spacing, skins and item sizes. They change content through add, remove and
 * bulk-removal calls, and mark the selected item through a selected position. Lifecycle calls
 * initialise the item views, reload data, refresh and clean up, and getItemHostView exposes the
 * underlying Android View so it can be placed in a layout. The interface fixes no call order.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * The Interface ItemHost.
 */
public interface ItemHost {

	/**
	 * Sets the read only.
	 * 
	 * @param readOnly
	 *            the new read only
	 */
	void setReadOnly(boolean readOnly);

	/**
	 * Sets the gravity of the items.
	 * 
	 * @param gravity
	 *            the new gravity
	 */
	void setItemGravity(int gravity);

	/**
	 * Sets the visibility of the items' container.
	 * 
	 * @param visibility
	 *            the new visibility
	 */
	void setContentVisibility(int visibility);

	/**
	 * Adds the click handler.
	 * 
	 * @param onClickListener
	 *            the listener
	 */
	void addClickHandler(View.OnClickListener onClickListener);

	/**
	 * Sets the item source.
	 * 
	 * @param stateListener
	 *            the new item source
	 */
	void setItemSource(StateListener stateListener);

	/**
	 * Sets the item text.
	 * 
	 * @param itemText
	 *            the item text
	 * @param type
	 *            the type
	 */
	void setItemText(String itemText, int type);

	/**
	 * Sets the caption.
	 * 
	 * @param title
	 *            the new caption
	 */
	void setCaption(String title);

	/**
	 * Sets the help text.
	 * 
	 * @param helpText
	 *            the new help text
	 */
	void setHelpText(String helpText);

	/**
	 * Sets the error text.
	 * 
	 * @param errorMessage
	 *            the new error text
	 */
	void setErrorText(String errorMessage);

	/**
	 * Sets the padding left.
	 * 
	 * @param paddingLeft
	 *            the new padding left
	 */
	void setPaddingLeft(int paddingLeft);

	/**
	 * Sets the height of each item.
	 * 
	 * @param height
	 *            the new item height, in dp
	 */
	void setItemHeight(int height);

	/**
	 * Sets the width of each item.
	 * 
	 * @param width
	 *            the new item width, in dp
	 */
	void setItemWidth(int width);

	/**
	 * Sets the selected position.
	 * 
	 * @param pos
	 *            the pos
	 */
	void setSelectedPosition(int pos);

	/**
	 * Sets the items per row.
	 * 
	 * @param count
	 *            the new items per row
	 */
	void setItemsPerRow(int count);

	/**
	 * Sets the display mode.
	 * 
	 * @param mode
	 *            the new display mode
	 */
	void setDisplayMode(int mode);

	/**
	 * Inserts an item at an index, taking plain values: a string key, the index and text. No index
	 * range or null handling is fixed here, so callers depend on the implementation they use.
	 */
	void addItemAt(String key, int index, String text);
	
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
	 * Sets the padding of the items.
	 * 
	 * @param padding
	 *            left, top, right and bottom
	 */
	void setItemPadding(int[] padding);

	/**
	 * Sets the skin of the selected item.
	 * 
	 * @param skin
	 *            the skin
	 */
	void setSelectedSkin(ViewStyle skin);

	/**
	 * Sets the skin of the items that are not selected.
	 * 
	 * @param skin
	 *            the skin
	 */
	void setNormalSkin(ViewStyle skin);

	/**
	 * Initializes the item views.
	 */
	void initItemViews();

	/**
	 * Gets the item host view.
	 * 
	 * @return the item host view
	 */
	View getItemHostView();

	/**
	 * Reload data.
	 */
	void reloadData();

	/**
	 * Adds an item.
	 * 
	 * @param key
	 *            the item's image
	 * @param value
	 *            the item's text
	 */
	void addItem(String key, String value);

	/**
	 * Refresh.
	 */
	void refresh();

	/**
	 * Removes the all.
	 */
	void removeAll();

	/**
	 * Removes the at.
	 * 
	 * @param position
	 *            the position
	 */
	void removeAt(int position);

	/**
	 * Sets the focus.
	 */
	void setFocus();

	/**
	 * Sets the height.
	 * 
	 * @param sizeY
	 *            the new height
	 */
	void setHeight(int sizeY);

	/**
	 * Sets the spacing.
	 * 
	 * @param spacing
	 *            the new spacing
	 */
	void setSpacing(int spacing);

	/**
	 * Sets the weight.
	 * 
	 * @param weight
	 *            the new weight
	 */
	void setWeight(float weight);

	/**
	 * Sets the width.
	 * 
	 * @param sizeX
	 *            the new width
	 */
	void setWidth(int sizeX);

	/**
	 * Sets the visible.
	 * 
	 * @param visibility
	 *            the new visible
	 */
	void setVisible(boolean visibility);

	/**
	 * Sets the interactive.
	 * 
	 * @param interactive
	 *            the new interactive
	 */
	void setInteractive(boolean interactive);
}
