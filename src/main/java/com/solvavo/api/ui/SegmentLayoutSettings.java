/*
 * Declares setters for a segment layout's per-row state: selected and highlight-selection flags, a
 * section title at an index, the divider's thickness and color, and adding or removing rows described
 * by ViewStyle objects. No implementation or call order is defined here.
 */
package com.solvavo.api.ui;

public interface SegmentLayoutSettings {
	
	/**
	 * Sets the selected state.
	 * 
	 * @param selected
	 *            the new selected state
	 */
	void setSelectedState(boolean selected);
	
	/**
	 * Sets whether the selected item is highlighted.
	 * 
	 * @param highlightSelection
	 *            true to highlight the selection
	 */
	void setHighlightSelection(boolean highlightSelection);
	
	/**
	 * Sets the title of the section that starts at an index.
	 * 
	 * @param title
	 *            the section title
	 * @param index
	 *            the index the section starts at
	 */
	void setSectionTitle(String title, int index);
	
	/**
	 * Sets the divider values.
	 * 
	 * @param thickness
	 *            the divider thickness
	 * @param color
	 *            the divider color
	 */
	void setDividerValues(int thickness, int color);
	
	
	/**
	 * Adds the row.
	 * 
	 * @param instance
	 *            the instance
	 */
	void addRow(ViewStyle instance);
	
	/**
	 * Removes the row.
	 * 
	 * @param instance
	 *            the instance
	 */
	void removeRow(ViewStyle instance);
	
}
