package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.libintf.Library;

/**
 * The MVC form library behind MvcLib: "show" puts a form on screen, "destroy" drops it. A form
 * comes as the form itself or by its id. The calls run on the main thread (MvcShowTask,
 * MvcDestroyTask); a call made there gives its result at once.
 */
final class MvcLibrary implements Library {
	Object[] result = null;

	public final Object[] execute(int methodId, Object[] args) {
		this.result = null;
		if (methodId == 0) {
			KonyMain.runOnMainThread(new MvcShowTask(this, methodId, args));
		} else {
			KonyMain.runOnMainThread(new MvcDestroyTask(this, methodId, args));
		}
		return this.result;
	}

	final Object[] invoke(int methodId, Object[] args) {
		LuaForm form = null;
		if (args != null && args.length > 0) {
			if (args[0] instanceof LuaForm) {
				form = (LuaForm) args[0];
			} else if (args[0] instanceof String) {
				form = LuaForm.getFormEntry((String) args[0]);
			}
		}
		if (form == null) {
			return null;
		}
		switch (methodId) {
			case 0:
				form.show();
				break;
			case 1:
				form.cleanup();
				break;
		}
		return null;
	}

	public final String[] getMethods() {
		return new String[] { "show", "destroy" };
	}

	public final String getNameSpace() {
		return "mvc";
	}
}
