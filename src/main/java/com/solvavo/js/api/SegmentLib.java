package com.solvavo.js.api;

import app.layout.WidgetFactory;

/**
 * Makes the script's segment ("new kony.ui.SegmentedUI2(basicConf, layoutConf, pspConf)"): WidgetFactory
 * picks the segment's variant from its properties (its methods: WidgetCreationLib).
 */
public final class SegmentLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return WidgetFactory.create(table(args, 0), table(args, 1), table(args, 2), handle);
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.SegmentedUI2";
	}
}
