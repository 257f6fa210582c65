package com.solvavo.js.api;

import com.solvavo.api.GlobalLibImpl;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

/**
 * What the script's form and flex container classes share: the container's methods (add, addAt,
 * remove, widgets, ...) of the flex container library, handed on with args[0] the container,
 * after the methods a class adds of its own.
 */
abstract class ContainerCreationLib extends JSLibrary {
	private final String[] ownMethods;
	private final String[] methodNames;
	private final Library container;

	ContainerCreationLib(String[] ownMethods) {
		this.ownMethods = ownMethods;
		this.container = GlobalLibImpl.getFlexContainerLibrary();
		String[] containerMethods = container.getMethods();
		this.methodNames = new String[ownMethods.length + containerMethods.length];
		System.arraycopy(ownMethods, 0, methodNames, 0, ownMethods.length);
		System.arraycopy(containerMethods, 0, methodNames, ownMethods.length, containerMethods.length);
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object[] execute(int methodIndex, Object[] args) {
		if (methodIndex < ownMethods.length) {
			return executeOwn(methodIndex, args);
		}
		return container.execute(methodIndex - ownMethods.length, args);
	}

	/**
	 * A method of the class's own (index into the names given to the constructor): the flex
	 * containers' one is animate, as the widgets'.
	 */
	Object[] executeOwn(int methodIndex, Object[] args) {
		return WidgetCreationLib.animate(args);
	}
}
