package com.solvavo.js.api;

import com.solvavo.api.ui.TextAreaWidget;

/**
 * Makes the script's text area ("new kony.ui.TextArea2(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class TextAreaCreationLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new TextAreaWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.TextArea2";
	}
}
