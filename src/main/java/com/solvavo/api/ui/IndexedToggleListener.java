package com.solvavo.api.ui;

/**
 * Toggle listener that also reports which item changed.
 */
interface IndexedToggleListener {

	/**
	 * Invoked when event occurs.
	 *
	 * @param index
	 *            index of the item.
	 * @param toggleState
	 *            the new state.
	 */
	public void onIndexedToggle(int index, boolean toggleState);

}
