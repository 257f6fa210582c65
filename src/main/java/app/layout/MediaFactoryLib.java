/*
 * Backs the kony.media factory calls. The method index picks createFromFile, createFromUri or
 * record, and the type of the first argument is checked. The VM is then asked to build a
 * kony.media.Media or kony.media.Record object from the whole argument array. Each call logs its
 * entry and exit, and the created object is returned as the only element of a one-slot array.
 */
package app.layout;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public final class MediaFactoryLib implements Library {

	/**
	 * The order here fixes the index that execute switches on: 0 is createFromFile, 1 is
	 * createFromUri and 2 is record.
	 */
	private String[] methodNames = { "createFromFile", "createFromUri",
			"record" };

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		// the namespace its calls log (kony.media.createFromFile...)
		return "kony.media";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] arguments) {
		KonyApplication.getLogger().log(
				1,
				"JSMediaFactoryLib",
				" ENTER kony.media." + getMethods()[methodIndex]);
		// Stays null when arguments are null or empty, so such calls return an array holding null
		// instead of failing.
		KonyJSObject result = null;
		switch (methodIndex) {
		case 0:// create media object from a file
			if (arguments != null && arguments.length != 0) {
				// A FileSource is required here; null or any other type raises LuaError code 100
				// before any object is created.
				if ((arguments[0] == null)
						|| (!(arguments[0] instanceof FileSource))) {
					throw new LuaError(
							100,
							"Error",
							"Input is null or Invalid input type passed to createFromFile,Expected :Object of type KonyFile");
				}

				result = (MediaPlayerObject) KonyJSVM
						.createJSObject("kony.media.Media", arguments);
			}
			KonyApplication.getLogger().log(
					1,
					"JSMediaFactoryLib",
					" EXIT kony.media." + getMethods()[methodIndex]);
			break;
		case 1:// create media object from a uri
			if (arguments != null && arguments.length != 0) {
				if ((arguments[0] == null)
						|| (!(arguments[0] instanceof String))) {
					throw new LuaError(
							100,
							"Error",
							"Input is null or Invalid input passed to createFromUri,Expected :Object of type String");
				}
				result = (MediaPlayerObject) KonyJSVM
						.createJSObject("kony.media.Media", arguments);
			}
			KonyApplication.getLogger().log(
					1,
					"JSMediaFactoryLib",
					" EXIT kony.media." + getMethods()[methodIndex]);
			break;
		case 2:// create media recorder object
			if (arguments != null && arguments.length != 0) {
				if (arguments[0] == null
						|| (!(arguments[0] instanceof FileSource))) {
					throw new LuaError(
							100,
							"Error",
							"Input is null or Invalid input type passed to record,Expected:Type KonyFile");
				}
				// The options table is optional. When it is present, onSuccess and onFailure may
				// each be Lua nil or a Function, and any other type raises LuaError.
				if (arguments.length > 1 && arguments[1] != null
						&& arguments[1] instanceof LuaTable) {
					LuaTable table = (LuaTable) arguments[1];
					Object onSuccess = table.getTable("onSuccess");
					Object onFailure = table.getTable("onFailure");
					if (onSuccess != LuaNil.nil && !(onSuccess instanceof Function)) {
						throw new LuaError(
								100,
								"Error",
								"onSuccesscallback is null or invalid callback object  passed to record,Expected:Type Function ");
					}
					if (onFailure != LuaNil.nil && !(onFailure instanceof Function)) {
						throw new LuaError(
								100,
								"Error",
								"OnFailureCallback is null or invalid callback object  passed to record,Expected:Type Function");
					}
				}
				// Only the callbacks are checked here; the whole argument array, table included,
				// is passed on to the Record object.
				result = (MediaRecorderObject) KonyJSVM
						.createJSObject("kony.media.Record", arguments);
			}
			KonyApplication.getLogger().log(
					1,
					"JSMediaFactoryLib",
					" EXIT kony.media." + getMethods()[methodIndex]);
			break;

		default:
			break;
		}
		return new Object[] { result };

	}

}
