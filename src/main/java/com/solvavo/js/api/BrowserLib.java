/*
 * Binds kony.ui.Browser: createInstance builds a BrowserWidget from the three configuration
 * tables, and execute maps each method index onto that widget.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.libintf.JSLibrary;

/**
 * Makes the script's browser ("new kony.ui.Browser(basicConf, layoutConf, pspConf)"); its methods
 * (args[0] the browser): goBack, goForward, reload, evaluateJavaScript(script, callback).
 */
public final class BrowserLib extends JSLibrary {
	private static final String[] methodNames = {"goBack", "goForward", "reload", "evaluateJavaScript"};

	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new BrowserWidget(WidgetCreationLib.table(args, 0), WidgetCreationLib.table(args, 1),
				WidgetCreationLib.table(args, 2));
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object[] execute(int methodIndex, Object[] args) {
		BrowserWidget browser = (BrowserWidget) args[0];
		// Indexes 0 to 2 go to navigate as the same number. evaluateJavaScript needs a script
		// argument, otherwise nothing happens. The script goes through String.valueOf, so 5
		// becomes "5", and a missing callback becomes null.
		if (methodIndex < 3) {
			browser.navigate(methodIndex);
		} else if (methodIndex == 3 && args.length > 1) {
			browser.evaluateJavaScript(String.valueOf(args[1]), args.length > 2 ? args[2] : null);
		}
		return null;
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Browser";
	}
}
