/*
 * Exposes two image-overlay calls by forwarding each one to a shared library from GlobalLibImpl. A
 * name-to-id map, built once, turns this class's method index into the delegate's own id.
 */
package com.solvavo.js.api;

import com.solvavo.api.GlobalLibImpl;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.layout.LuaValues;

public final class ImageOverlayLib extends JSLibrary {
	private static String[] methodNames = {"addOverlayWidgets", "removeOverlayWidgets"};
	private static Library lib;
	private static HashMap<String, Integer> methodIds;
	
	public ImageOverlayLib(){
		// The delegate and its map are static, so only the first construction fills them and later
		// instances reuse them.
		if(lib != null){
			return;
		}
		lib = GlobalLibImpl.getImage2Library();
		methodIds = LuaValues.buildMethodMap(lib);
	}
	
	public final String[] getMethods() {
		return methodNames;
	}
	public final Object[] execute(int id, final Object[] params) {
		switch(id){
			case 0 : {
				return lib.execute(methodIds.get("addOverlayWidgets").intValue(), params);
			}
			case 1 : {
				return lib.execute(methodIds.get("removeOverlayWidgets").intValue(), params);
			}
		}
		return null;
	}

	public final String getNameSpace() {
		return "kony.ui.Image2";
	}

}
