package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

/**
 * The state key the tab pane (FlexContainer) reports its current tabs under.
 */
public final class WidgetStateKeys {
	public static String SELECTED_TABS = "selectedtabs";

	static {
		if (KonyMain.usesCamelCaseApi()) {
			SELECTED_TABS = "selectedTabs";
		}
	}

	private WidgetStateKeys() {
	}
}
