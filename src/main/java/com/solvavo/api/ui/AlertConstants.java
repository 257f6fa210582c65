package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

/**
 * The keys of an alert's configuration table (GlobalLib's alert, GlobalLibImpl): JavaScript apps
 * name them in camel case.
 */
public final class AlertConstants {
	public static String ALERT_TYPE = "alerttype";
	public static String ALERT_TITLE = "alerttitle";
	public static String ALERT_HANDLER = "alerthandler";
	public static final String MESSAGE = "message";

	static {
		if (KonyMain.usesCamelCaseApi()) {
			ALERT_TYPE = "alertType";
			ALERT_TITLE = "alertTitle";
			ALERT_HANDLER = "alertHandler";
		}
	}

	private AlertConstants() {
	}
}
