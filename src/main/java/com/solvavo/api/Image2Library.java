/*
 * execute picks a task by method id and queues it with KonyMain.runOnMainThread; the task calls
 * invoke, which does the view work and writes its return into the shared result field. Because
 * invoke returns null on every path, execute returns null whatever the timing of the task.
 */
package com.solvavo.api;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * The Image2 overlay library behind ImageOverlayLib: addOverlayWidgets(image, widgets) lays the
 * widgets' views over the image's view in its parent, removeOverlayWidgets(image, widgets) takes
 * them away. The calls run on the main thread (Image2AddOverlayTask, Image2RemoveOverlayTask).
 */
final class Image2Library implements Library {
	Object[] result = null;

	public final Object[] execute(int methodId, Object[] args) {
		this.result = null;
		// Id 0 adds and any other id removes; invoke branches on the same id itself, so the task
		// class chosen does not change the outcome.
		if (methodId == 0) {
			KonyMain.runOnMainThread(new Image2AddOverlayTask(this, methodId, args));
		} else {
			KonyMain.runOnMainThread(new Image2RemoveOverlayTask(this, methodId, args));
		}
		return this.result;
	}

	final Object[] invoke(int methodId, Object[] args) {
		if (args == null || args.length < 2 || !(args[0] instanceof LuaWidget)) {
			return null;
		}
		View image = ((LuaWidget) args[0]).getWidget();
		ViewGroup parent = image.getParent() instanceof ViewGroup ? (ViewGroup) image.getParent() : null;
		// A second argument that is not a table counts as a single widget; items that are not
		// widgets are skipped.
		Object[] widgets = args[1] instanceof LuaTable ? ((LuaTable) args[1]).getArrayValues() : new Object[] { args[1] };
		for (Object item : widgets) {
			if (!(item instanceof LuaWidget)) {
				continue;
			}
			LuaWidget widget = (LuaWidget) item;
			View view = widget.getWidget();
			if (methodId == 0) {
				// The overlay flag is set even when nothing is added, as when the image has no
				// parent or the view already sits in one.
				widget.isImageViewOverlayWidget = true;
				if (parent != null && view.getParent() == null) {
					// Each view goes right after the image: with the image at index 2 and widgets
					// A then B, A lands at 3, then B also goes to 3 and pushes A to 4, so A is
					// drawn over B.
					parent.addView(view, parent.indexOfChild(image) + 1);
				}
			} else {
				widget.isImageViewOverlayWidget = false;
				// The view leaves whatever parent holds it, not only the image's parent.
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
			}
		}
		return null;
	}

	public final String[] getMethods() {
		return new String[] { "addOverlayWidgets", "removeOverlayWidgets" };
	}

	public final String getNameSpace() {
		return "image2";
	}
}
