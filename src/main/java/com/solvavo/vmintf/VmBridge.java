/*
 * Common type that VmFactory.create returns for both its native and JavaScript engines, so callers
 * can drive either without knowing which. It groups Android message handling, library loading by
 * function id, edits and value reads on LuaWidget trees, JSON sending and parsing, a readiness
 * check, lookup of script functions by name, and registration of function and error listeners.
 */
package com.solvavo.vmintf;

import android.os.Message;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.MessageHandler;

import java.util.ArrayList;

public interface VmBridge {

	public void handleMessage(Message msg);
	
	public void loadLibrary(Library library, int functionId, boolean saveFlag);
	
	public void addChildren(final LuaWidget rw, final ArrayList<LuaWidget> children);
	
	public void removeChildren(LuaWidget rw, ArrayList<LuaWidget> children);
	
	public void swapWidgets(LuaWidget rw1, LuaWidget rw2);
	
	public void replaceWidget(LuaWidget rw1, LuaWidget rw2);
	
	public long getWidgetValue(LuaWidget resourceWidget, String name, boolean getFlag);
	
	public void sendJson(KonyJSONString json);

	public boolean parseJson(final KonyJSONString json);
	
	public boolean isReady();
	
	public Function getFunction(String functionName);
	
	public void setFunctionListener(MessageHandler functionListener);
	
	public void setLibraryListener(ErrorListener libraryListener);
	
	public void removeFunctionListener(MessageHandler functionListener);
}
