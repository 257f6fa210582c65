package com.solvavo.api.ui;

import android.view.View;

/**
 * What a view with tabs offers its widget besides TabWidgetInterface's own members: the tabs
 * shown and selected, their titles and look, and the listener of the selection.
 */
public interface BaseWidget {
	void setTabVisibility(int visibility);

	void setCurrentTabs(int[] currentTabs);

	int[] getCurrentTabs();

	void applyLayoutParams();

	View getSelectedView();

	void refreshStyles();

	void setLineVisible(boolean value);

	void setStateListener(StateListener stateListener);

	void setTabTitle(String title, int index);

	/** Wraps each tab's content in a scroll container. */
	void forceContent();
}
