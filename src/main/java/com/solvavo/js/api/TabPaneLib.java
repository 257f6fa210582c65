/*
 * Arguments are read and cast on the calling thread, so a wrong type fails there; only the pane's
 * addTab call is handed to the main looper, and it runs at once when execute already is on it.
 */
package com.solvavo.js.api;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TabPane;
import com.solvavo.libintf.JSLibrary;

/**
 * Makes the script's tab pane ("new kony.ui.TabPane(basicConf, layoutConf, pspConf)"), with its
 * method addTab(tabId, tabName, tabImage, contentWidget), done on the UI thread.
 */
public final class TabPaneLib extends JSLibrary {
	private static final String[] methodNames = {"addTab"};

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object[] execute(int methodIndex, Object[] args) {
		if (methodIndex == 0) {
			// args[0] must be the TabPane and args[4] a LuaWidget, or a ClassCastException is
			// thrown to the caller.
			final TabPane pane = (TabPane) args[0];
			final String id = String.valueOf(args[1]);
			// A non-string title falls back to the tab id, and a non-string image becomes null; a
			// null id becomes the text "null".
			final String title = args[2] instanceof String ? (String) args[2] : id;
			final Object image = args[3] instanceof String ? args[3] : null;
			final LuaWidget content = (LuaWidget) args[4];
			Runnable add = new Runnable() {
				@Override
				public void run() {
					pane.addTab(id, title, image, content);
				}
			};
			if (Looper.myLooper() == Looper.getMainLooper()) {
				add.run();
			} else {
				// Posted from another thread, the tab is added after execute has returned.
				new Handler(Looper.getMainLooper()).post(add);
			}
		}
		return null;
	}

	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new TabPane(WidgetCreationLib.table(args, 0), WidgetCreationLib.table(args, 1),
				WidgetCreationLib.table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.TabPane";
	}
}
