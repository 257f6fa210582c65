/*
 * Exposes showForm and destroyForm by forwarding them to the MVC library from GlobalLibImpl, under
 * that library's names show and destroy.
 */
package com.solvavo.js.api;

import com.solvavo.api.GlobalLibImpl;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.layout.LuaValues;

public final class MvcLib implements Library {
	private static String[] methodNames = {"showForm", "destroyForm"};
	private static Library mvcLib;
	private static HashMap<String, Integer> methodIds;
	
	/**
	 * Each new instance fetches the delegate again and rebuilds the static map, replacing the
	 * values every instance shares.
	 */
	public MvcLib(){
		mvcLib = GlobalLibImpl.getMvcLibrary();
		methodIds = LuaValues.buildMethodMap(mvcLib);
	}
	
	public String[] getMethods() {
		return methodNames;
	}

	public Object[] execute(int id, Object[] params) {
		switch(id){
		case 0 : {
			return mvcLib.execute(methodIds.get("show").intValue(), params);
		}
		
		case 1 : {
			return mvcLib.execute(methodIds.get("destroy").intValue(), params);
		}
		}
		return null;
	}

	public String getNameSpace() {
		return "_kony.mvc";
	}
}
