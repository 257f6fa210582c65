package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

/**
 * The state keys CalendarView reports the picked date under through its StateListener. Lower
 * case, or camel case when the app uses the camel case API.
 */
public final class CalendarStateKeys {
	public static String DAY = "day";
	public static String MONTH = "month";
	public static String YEAR = "year";
	public static String DATE = "formatteddate";
	public static String DATE_FORMAT = "dateformat";
	public static String DATE_TABLE = "datecomponents";

	static {
		if (KonyMain.usesCamelCaseApi()) {
			DATE = "formattedDate";
			DATE_FORMAT = "dateFormat";
			DATE_TABLE = "dateComponents";
		}
	}

	private CalendarStateKeys() {
	}
}
