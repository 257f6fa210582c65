package com.solvavo.api.ui;

import android.view.View;

import app.layout.CancelCallback;
import app.layout.TouchInterceptor;

/**
 * The Interface CalendarWidget.
 */
public interface CalendarWidget {

	/**
	 * Sets the enabled.
	 * 
	 * @param enabled
	 *            the new enabled
	 */
	void setEnabled(boolean enabled);

	/**
	 * Sets the position.
	 * 
	 * @param x
	 *            the x
	 * @param width
	 *            the width
	 */
	void setPosition(float x, float width);

	/**
	 * Sets the data source.
	 * 
	 * @param stateListener
	 *            the new data source
	 */
	void setDataSource(StateListener stateListener);

	/**
	 * Sets the adapter.
	 * 
	 * @param booleanCallback
	 *            the new adapter
	 */
	void setAdapter(BooleanCallback booleanCallback);

	/**
	 * Sets the style.
	 * 
	 * @param cancelCallback
	 *            the new style
	 */
	void setStyle(CancelCallback cancelCallback);

	/**
	 * Sets the skin.
	 * 
	 * @param interceptor
	 *            the new skin
	 */
	void setSkin(TouchInterceptor interceptor);

	/**
	 * Sets the placeholder.
	 * 
	 * @param placeholder
	 *            the new placeholder
	 */
	void setPlaceholder(String placeholder);

	/**
	 * Sets the label.
	 * 
	 * @param label
	 *            the new label
	 */
	void setLabel(String label);

	/**
	 * Sets the max lines.
	 * 
	 * @param maxLines
	 *            the new max lines
	 */
	void setMaxLines(int maxLines);

	/**
	 * Sets the min lines.
	 * 
	 * @param minLines
	 *            the new min lines
	 */
	void setMinLines(int minLines);

	/**
	 * Sets the text size.
	 * 
	 * @param sizeX
	 *            the new text size
	 */
	void setTextSize(int sizeX);

	/**
	 * Sets the range.
	 * 
	 * @param start
	 *            the start
	 * @param end
	 *            the end
	 * @param step
	 *            the step
	 */
	void setRange(int start, int end, int step);

	/**
	 * Sets the current date.
	 * 
	 * @param year
	 *            the year
	 * @param month
	 *            the month
	 * @param day
	 *            the day
	 */
	void setCurrentDate(int year, int month, int day);

	/**
	 * Adds the item.
	 * 
	 * @param instance
	 *            the instance
	 */
	void addItem(ViewStyle instance);

	/**
	 * Sets the selected indices.
	 * 
	 * @param indices
	 *            the new selected indices
	 */
	void setSelectedIndices(int[] indices);

	/**
	 * Cleanup.
	 */
	void cleanup();

	/**
	 * Clear.
	 */
	void clear();

	/**
	 * Sets the min date.
	 * 
	 * @param year
	 *            the year
	 * @param month
	 *            the month
	 * @param day
	 *            the day
	 */
	void setMinDate(int year, int month, int day);

	/**
	 * Removes the item.
	 * 
	 * @param instance
	 *            the instance
	 */
	void removeItem(ViewStyle instance);

	/**
	 * Sets the highlighted indices.
	 * 
	 * @param indices
	 *            the new highlighted indices
	 */
	void setHighlightedIndices(int[] indices);

	/**
	 * Sets the size.
	 * 
	 * @param sizeX
	 *            the sizeX
	 * @param sizeY
	 *            the sizeY
	 */
	void setSize(int sizeX, int sizeY);

	/**
	 * On show.
	 */
	void onShow();

	/**
	 * Gets the view.
	 * 
	 * @return the view
	 */
	View getView();

	/**
	 * Gets the content view.
	 * 
	 * @return the content view
	 */
	View getContentView();

	/**
	 * Gets the formatted value.
	 * 
	 * @return the formatted value
	 */
	String getFormattedValue();

	/**
	 * Reset value.
	 */
	void resetValue();

	/**
	 * Open picker.
	 */
	void openPicker();

	/**
	 * Close picker.
	 */
	void closePicker();

	/**
	 * Refresh view.
	 */
	void refreshView();

	/**
	 * Validate.
	 */
	void validate();

	/**
	 * Apply changes.
	 */
	void applyChanges();

	/**
	 * Gets the day.
	 * 
	 * @return the day
	 */
	int getDay();

	/**
	 * Gets the month.
	 * 
	 * @return the month
	 */
	int getMonth();

	/**
	 * Gets the year.
	 * 
	 * @return the year
	 */
	int getYear();

	/**
	 * Checks if is focused.
	 * 
	 * @return true, if is focused
	 */
	boolean isFocused();

	/**
	 * Sets the value.
	 * 
	 * @param obj
	 *            the new value
	 */
	void setValue(Object obj);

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

	/**
	 * Sets the focus.
	 */
	void setFocus();

	/**
	 * Sets the format.
	 * 
	 * @param format
	 *            the new format
	 */
	void setFormat(String format);

	/**
	 * Sets the height.
	 * 
	 * @param sizeY
	 *            the new height
	 */
	void setHeight(int sizeY);

	/**
	 * Sets the weight.
	 * 
	 * @param weight
	 *            the new weight
	 */
	void setWeight(float weight);
}
