package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AlertConstants;
import com.solvavo.api.ui.AlertDialogBuilder;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The global functions behind the JavaScript proxies: GlobalLib's alert is method 8, and the
 * libraries MvcLib, ImageOverlayLib, TextBox2Lib and the script's form and flex container classes
 * hand their calls to.
 */
public final class GlobalLibImpl implements Library {
	private static final String TAG = "GlobalLibImpl";
	static final int ALERT = 8;

	/** Slots 0 to 7 are global functions that no proxy here calls. */
	private static final String[] methodNames = {null, null, null, null, null, null, null, null, "alert"};

	private static Library mvcLibrary;
	private static Library image2Library;
	private static Library textBox2Library;
	private static Library flexContainerLibrary;

	public GlobalLibImpl() {
	}

	public static synchronized Library getMvcLibrary() {
		if (mvcLibrary == null) {
			mvcLibrary = new MvcLibrary();
		}
		return mvcLibrary;
	}

	public static synchronized Library getImage2Library() {
		if (image2Library == null) {
			image2Library = new Image2Library();
		}
		return image2Library;
	}

	public static synchronized Library getTextBox2Library() {
		if (textBox2Library == null) {
			textBox2Library = new TextBoxLib();
		}
		return textBox2Library;
	}

	/** The flex container's methods (FlexContainerLib), for the form and the flex containers. */
	public static synchronized Library getFlexContainerLibrary() {
		if (flexContainerLibrary == null) {
			flexContainerLibrary = new FlexContainerLib();
		}
		return flexContainerLibrary;
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return null;
	}

	@Override
	public final Object[] execute(int methodId, Object[] args) {
		if (methodId == ALERT) {
			if (args.length == 0 || !(args[0] instanceof LuaTable)) {
				return null;
			}
			KonyMain.runOnMainThread(new AlertTask((LuaTable) args[0]));
		}
		return null;
	}

	/** Shows the alert of a configuration table: message, type (2 asks yes or no), title, handler. */
	static final class AlertTask implements Runnable {
		private final LuaTable config;

		AlertTask(LuaTable config) {
			this.config = config;
		}

		@Override
		public final void run() {
			KonyMain activity = KonyMain.getActContext();
			if (activity == null) {
				KonyApplication.getLogger().log(1, TAG, "alert without an activity: " + config.getTable(AlertConstants.MESSAGE));
				return;
			}
			AlertDialogBuilder alert = new AlertDialogBuilder(activity);
			Object title = config.getTable(AlertConstants.ALERT_TITLE);
			if (title instanceof String) {
				alert.setTitle((String) title);
			}
			Object message = config.getTable(AlertConstants.MESSAGE);
			alert.setMessage(message instanceof String ? (String) message : "");
			Object type = config.getTable(AlertConstants.ALERT_TYPE);
			alert.setIconType(type instanceof Double ? ((Double) type).intValue() : 0);
			Object handler = config.getTable(AlertConstants.ALERT_HANDLER);
			if (handler instanceof Function) {
				alert.setResultListener(new AlertResultListener((Function) handler));
			}
			alert.show();
		}
	}

	/** Runs the alert's handler with the user's answer on the VM thread. */
	static final class AlertResultListener implements AlertDialogBuilder.ResultListener, Runnable {
		private final Function handler;
		private boolean confirmed;

		AlertResultListener(Function handler) {
			this.handler = handler;
		}

		@Override
		public final void onResult(boolean confirmed) {
			this.confirmed = confirmed;
			KonyMain.postTask(this);
		}

		@Override
		public final void run() {
			try {
				handler.execute(new Object[]{Boolean.valueOf(confirmed)});
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, TAG, "alert handler failed: " + e);
			}
		}
	}
}
