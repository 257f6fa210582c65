package com.solvavo.js.api;

import com.solvavo.api.ui.SliderWidget;

/**
 * Makes the script's slider ("new kony.ui.Slider(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class SliderLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new SliderWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Slider";
	}
}
