package com.solvavo.js.api;

import app.layout.CollectionWidget;

/**
 * Makes the script's collection view ("new kony.ui.CollectionView(basicConf, layoutConf, pspConf)")
 * (its methods: WidgetCreationLib).
 */
public final class CollectionViewLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new CollectionWidget(table(args, 0), table(args, 1), table(args, 2), handle);
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.CollectionView";
	}
}
