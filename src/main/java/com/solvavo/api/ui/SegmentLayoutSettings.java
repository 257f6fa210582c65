/*
 * Declares setters for a segment layout's per-row state: selected and expanded flags, an item
 * image with a target size, a min-max pair of range values, and adding or removing rows described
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
	 * Sets the state.
	 * 
	 * @param expanded
	 *            the new state
	 */
	void setExpandedState(boolean expanded);
	
	/**
	 * Sets the image.
	 * 
	 * @param arg
	 *            the arg
	 * @param targetSize
	 *            the target size
	 */
	void setItemImage(String arg, int targetSize);
	
	/**
	 * Sets the range values.
	 * 
	 * @param min
	 *            the min
	 * @param max
	 *            the max
	 */
	void setRangeValues(int min, int max);
	
	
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
