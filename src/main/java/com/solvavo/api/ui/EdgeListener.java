package com.solvavo.api.ui;

/**
 * Told when the selection of an image strip reaches one of its ends.
 */
public interface EdgeListener {
	/**
	 * @param start true at the first item, false at the last
	 */
	void onEdgeReached(boolean start);
}
