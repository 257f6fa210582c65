/*
 * Clears UI, cache, task, session and application state held in static singletons, then posts a
 * RestartJsVmTask to KonyMain's handler.
 */
package com.solvavo.android;

import android.os.Handler;

import com.solvavo.api.TaskRegistry;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LoadingDialog;
import com.solvavo.api.ui.ItemLabel;
import com.solvavo.api.ui.UiResourceCache;
import com.solvavo.api.ui.UiStateCache;
import com.solvavo.api.ui.ViewCacheManager;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.api.ui.WidgetCacheManager;
import com.solvavo.js.api.JsStateCache;

import app.layout.MvcUtils;

final class AppResetTask implements Runnable {
	@Override
	public final void run() {
		LuaForm.reset();
		LuaForm.clear();
		UiStateCache.reset();
		LoadingDialog.reset();
		UiResourceCache.reset();
		ItemLabel.reset();
		ItemLabel.clear();
		ViewStyle.reset();
		WidgetCacheManager.getInstance().cleanup();
		ViewCacheManager.getInstance().cleanup();
		KonyMain.resetState();
		TaskRegistry.clear();
		MvcUtils.reset();
		com.solvavo.gcm.GcmManager.reset();
		SessionCache.clear();
		AppState.cache.clear();
		JsStateCache.reset();
		
		Handler handler = KonyMain.getHandler();
		// Because the restart is posted rather than called, the VM is rebuilt in a later handler
		// message, after every reset above has finished.
		handler.post(new RestartJsVmTask(this));
	}
}
