package com.solvavo.js.api;

import com.solvavo.api.ui.TextBoxWidget;

/**
 * Makes the script's text box ("new kony.ui.TextBox2(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class TextBoxCreationLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new TextBoxWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.TextBox2";
	}
}
