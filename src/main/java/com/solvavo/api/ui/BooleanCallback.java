package com.solvavo.api.ui;

/**
 * Callback for boolean events.
 *
 */
public interface BooleanCallback {

	/**
	 * Invoked when event occurs.
	 *
	 * @param toggleState
	 *            the new state.
	 */
	public void onToggle(boolean toggleState);

}
