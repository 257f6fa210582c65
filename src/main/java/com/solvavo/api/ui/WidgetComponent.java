package com.solvavo.api.ui;

/**
 * The Interface WidgetComponent.
 */
public interface WidgetComponent {

	/**
	 * On selected.
	 * 
	 * @param stateListener
	 *            the listener
	 */
	void onSelected(StateListener stateListener);
}
