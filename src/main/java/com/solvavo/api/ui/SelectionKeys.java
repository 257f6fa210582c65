package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

/**
 * The state key CoverFlowView reports its selected index under.
 */
public final class SelectionKeys {
	public static String SELECTED_INDEX = "selectedindex";

	static {
		if (KonyMain.usesCamelCaseApi()) {
			SELECTED_INDEX = "selectedIndex";
		}
	}

	private SelectionKeys() {
	}
}
