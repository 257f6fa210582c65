package com.solvavo.js.api;

import app.layout.ScrollableWidget;

/**
 * Makes the script's flex scroll container ("new kony.ui.FlexScrollContainer(basicConf, layoutConf,
 * pspConf)"): a flex container that scrolls its content; its methods are animate (as the widgets')
 * and the flex container library's.
 */
public final class FlexScrollContainerCreationLib extends ContainerCreationLib {
	public FlexScrollContainerCreationLib() {
		super(new String[] {"animate"});
	}

	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new ScrollableWidget(WidgetCreationLib.table(args, 0), WidgetCreationLib.table(args, 1),
				WidgetCreationLib.table(args, 2), true);
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.FlexScrollContainer";
	}
}
