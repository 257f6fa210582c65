package com.solvavo.api.ui;

/**
 * Told by a view when a piece of its state that the script can read changes; key names the
 * state, value is its new script value.
 */
public interface StateListener {
	void updateState(String key, Object value);
}
