package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

/**
 * The state keys KonyLabel reports through its StateListener and reads from its text style table.
 * Lower case, or camel case when the app uses the camel case API.
 */
public final class LabelStateKeys {
	public static String TEXT_ATTRIBUTES = "textattributes";
	public static String LETTER_SPACING = "letterspacing";
	public static String LINE_SPACING = "linespacing";
	public static String STRIKE_THROUGH = "strikethrough";
	public static String FONT_METRICS = "fontmetrics";
	public static String LINE_COUNT = "linecount";

	static {
		if (KonyMain.usesCamelCaseApi()) {
			TEXT_ATTRIBUTES = "textAttributes";
			LETTER_SPACING = "letterSpacing";
			LINE_SPACING = "lineSpacing";
			STRIKE_THROUGH = "strikeThrough";
			FONT_METRICS = "fontMetrics";
			LINE_COUNT = "lineCount";
		}
	}

	private LabelStateKeys() {
	}
}
