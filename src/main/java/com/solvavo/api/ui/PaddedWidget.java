package com.solvavo.api.ui;

/**
 * The Interface PaddedWidget.
 */
public interface PaddedWidget extends ItemWidget {

	/**
	 * Sets the expanded flag that isExpanded returns.
	 * 
	 * @param expanded
	 *            the new expanded flag
	 */
	void setExpanded(boolean expanded);

	/**
	 * On attached.
	 */
	void onAttached();

	/**
	 * Checks if is expanded.
	 * 
	 * @return true, if is expanded
	 */
	boolean isExpanded();
	
	/**
	 * Sets the scroll offset.
	 * 
	 * @param position
	 *            the new scroll offset
	 */
	void setScrollOffset(int position);
}
