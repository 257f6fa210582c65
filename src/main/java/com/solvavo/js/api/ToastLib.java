package com.solvavo.js.api;

import com.solvavo.api.ui.ToastWidget;
import com.solvavo.libintf.JSLibrary;

public final class ToastLib extends JSLibrary {
	
	private static final String[] methodNames = new String[]{"show"};

	public ToastLib() {
	}

	public final String[] getMethods() {		
		return methodNames;
	}

	public final Object[] execute(int methodIndex, Object[] args) {
		switch(methodIndex) {
		case 0:
			((ToastWidget)args[0]).show();
			return null;
		default:
			break;
		}
		return null;
	}

	public final String getNameSpace() {
		return "kony.ui.Toast";
	}
}
