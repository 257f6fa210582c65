package com.solvavo.js.api;

import app.layout.ScrollableWidget;

/**
 * Makes the script's flex container ("new kony.ui.FlexContainer(basicConf, layoutConf, pspConf)");
 * its methods are animate (as the widgets') and the flex container library's.
 */
public final class FlexContainerCreationLib extends ContainerCreationLib {
	public FlexContainerCreationLib() {
		super(new String[] {"animate"});
	}

	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new ScrollableWidget(WidgetCreationLib.table(args, 0), WidgetCreationLib.table(args, 1),
				WidgetCreationLib.table(args, 2), false);
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.FlexContainer";
	}
}
