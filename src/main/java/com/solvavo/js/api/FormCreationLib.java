package com.solvavo.js.api;

import com.solvavo.api.GlobalLibImpl;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.layout.LuaValues;

/**
 * Makes the script's form ("new kony.ui.Form2(basicConf, layoutConf, pspConf)"): show and destroy
 * go to the form library (MvcLib's), the container's methods (add, remove, ...) to the flex
 * container library.
 */
public final class FormCreationLib extends ContainerCreationLib {
	private static final String[] ownMethods = {"show", "destroy"};
	private final Library mvcLibrary;
	private final HashMap<String, Integer> mvcMethodIds;

	public FormCreationLib() {
		super(ownMethods);
		mvcLibrary = GlobalLibImpl.getMvcLibrary();
		mvcMethodIds = LuaValues.buildMethodMap(mvcLibrary);
	}

	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new LuaForm(WidgetCreationLib.table(args, 0), WidgetCreationLib.table(args, 1),
				WidgetCreationLib.table(args, 2));
	}

	@Override
	final Object[] executeOwn(int methodIndex, Object[] args) {
		return mvcLibrary.execute(mvcMethodIds.get(ownMethods[methodIndex]).intValue(), args);
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Form2";
	}
}
