package com.solvavo.js.api;

import com.solvavo.api.ui.ReactNativeContainerWidget;

/**
 * Makes the script's React Native container ("new kony.ui.ReactNativeContainer(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class ReactNativeContainerLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new ReactNativeContainerWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.ReactNativeContainer";
	}
}
