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
	 * Sets the state listener.
	 * 
	 * @param stateListener
	 *            the new state listener
	 */
	void setStateListener(StateListener stateListener);

	/**
	 * Sets the selection callback.
	 * 
	 * @param selectionCallback
	 *            the new selection callback
	 */
	void setSelectionCallback(BooleanCallback selectionCallback);

	/**
	 * Sets the cancel callback.
	 * 
	 * @param cancelCallback
	 *            the new cancel callback
	 */
	void setCancelCallback(CancelCallback cancelCallback);

	/**
	 * Sets the touch interceptor.
	 * 
	 * @param interceptor
	 *            the new touch interceptor
	 */
	void setTouchInterceptor(TouchInterceptor interceptor);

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
	 * Sets the text gravity.
	 * 
	 * @param gravity
	 *            the new text gravity
	 */
	void setTextGravity(int gravity);

	/**
	 * Sets the max date.
	 * 
	 * @param day
	 *            the day
	 * @param month
	 *            the month
	 * @param year
	 *            the year
	 */
	void setMaxDate(int day, int month, int year);

	/**
	 * Sets the current date.
	 * 
	 * @param day
	 *            the day
	 * @param month
	 *            the month
	 * @param year
	 *            the year
	 */
	void setCurrentDate(int day, int month, int year);

	/**
	 * Sets the normal theme.
	 * 
	 * @param theme
	 *            the normal theme
	 */
	void setNormalTheme(ViewStyle theme);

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
	 * Clear.
	 */
	void clear();

	/**
	 * Sets the min date.
	 * 
	 * @param day
	 *            the day
	 * @param month
	 *            the month
	 * @param year
	 *            the year
	 */
	void setMinDate(int day, int month, int year);

	/**
	 * Sets the focused theme.
	 * 
	 * @param theme
	 *            the focused theme
	 */
	void setFocusedTheme(ViewStyle theme);

	/**
	 * Sets the padding.
	 * 
	 * @param paddingValues
	 *            left, top, right and bottom
	 */
	void setPaddingRect(int[] paddingValues);

	/**
	 * Sets the visibility of the calendar and its containers.
	 * 
	 * @param softKeyPosition
	 *            -1 to collapse the wrapper to GONE when not visible
	 * @param visibilityState
	 *            the new visibility
	 */
	void setVisibilityAll(int softKeyPosition, int visibilityState);

	/**
	 * Releases the ripple.
	 */
	void releaseRipple();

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
	 * Clears the min date.
	 */
	void clearMinDate();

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
	 * Clears the max date.
	 */
	void clearMaxDate();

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
	 * Sets the icon.
	 * 
	 * @param icon
	 *            the new icon
	 */
	void setIcon(Object icon);

	/**
	 * Makes the calendar fill the available width.
	 * 
	 * @param fillWidth
	 *            whether to fill the width
	 */
	void applyFullWidth(boolean fillWidth);

	/**
	 * Sets the focused state.
	 * 
	 * @param focusedMode
	 *            true for focused mode
	 */
	void setFocusedState(boolean focusedMode);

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
