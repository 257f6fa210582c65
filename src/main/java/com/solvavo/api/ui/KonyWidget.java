package com.solvavo.api.ui;

/**
 * A view that reports its state changes to its script widget.
 */
public interface KonyWidget {
	void setStateListener(StateListener listener);
}
