/*
 * Dispatches kony.media player methods to the MediaPlayerObject passed as the first argument, and
 * creates new players through createInstance. The numeric arguments of play and seek are converted
 * and truncated to int, and the callbacks of setCallbacks are type-checked. Invalid input raises
 * LuaError code 100. execute returns null on every path that does not throw, including when no
 * player is passed.
 */
package app.layout;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MediaLib extends JSLibrary {

	/**
	 * The position in this array is the methodIndex that execute switches on, from play at 0 to
	 * setCallbacks at 5.
	 */
	private static String[] methodNames = { "play", "pause", "stop", "seek",
			"releaseMedia", "setCallbacks" };

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.media";
	}

	@Override
	public Object createInstance(Object[] args, long dptr) {
		return new MediaPlayerObject(args, dptr);
	}

	@Override
	public Object[] execute(int methodIndex, Object[] arguments) {
		KonyApplication.getLogger().log(
				1,
				"JSMediaLib",
				" ENTER kony.media." + getMethods()[methodIndex]);
		MediaPlayerObject mediaPlayerObject;
		if (arguments != null && arguments.length != 0) {
			mediaPlayerObject = (MediaPlayerObject) arguments[0];
		} else {
			mediaPlayerObject = null;
		}
		// With no player object, the call is logged and ignored rather than raising an error.
		if (mediaPlayerObject == null) {
			KonyApplication.getLogger().log(
					1,
					"JSMediaLib",
					" EXIT kony.media." + getMethods()[methodIndex]
							+ "via null mediaserver");
			return null;
		}
		switch (methodIndex) {
		case 0:// doPlay
			if ((arguments.length > 1) && (arguments[1] != null)
					&& (arguments[1] != LuaNil.nil)) {
				Object obj = LuaValues.convert(arguments[1], 1);
				if (obj == null) {
					KonyApplication.getLogger().log(
							1,
							"JSMediaLib",
							" EXIT kony.media." + getMethods()[methodIndex]
									+ "via exception expected double");
					throw new LuaError(
							100,
							"Error",
							"Invalid repeat count Object passed to Play,Expected:Type-Double");
				}
				// The repeat count is truncated, and any negative value becomes -1: 2.7 gives
				// play(2) and -5 gives play(-1).
				int noOfTimes = ((Double) obj).intValue();
				if (noOfTimes < 0) {
					noOfTimes = -1;
				}
				mediaPlayerObject.play(noOfTimes);
				KonyApplication.getLogger().log(
						1,
						"JSMediaLib",
						" EXIT kony.media." + getMethods()[methodIndex]);
				break;
			}
			// When the count is absent or nil, play(1) is used; this path logs no exit line.
			mediaPlayerObject.play(1);
			break;
		case 1:// do pause
			mediaPlayerObject.pausePlayback();
			KonyApplication.getLogger().log(
					1,
					"JSMediaLib",
					" EXIT kony.media." + getMethods()[methodIndex]);
			break;
		case 2:// do stop
			mediaPlayerObject.stopPlayback();
			KonyApplication.getLogger().log(
					1,
					"JSMediaLib",
					" EXIT kony.media." + getMethods()[methodIndex]);
			break;
		case 3:// doseek
			if ((arguments.length > 1) && (arguments[1] != null)
					&& (arguments[1] != LuaNil.nil)) {
				Object obj = LuaValues.convert(arguments[1], 1);
				if (obj == null) {
					KonyApplication.getLogger().log(
							1,
							"JSMediaLib",
							" EXIT kony.media." + getMethods()[methodIndex]
									+ "via exception expected double");
					throw new LuaError(
							100,
							"Error",
							"Invalid position Object  passed to seek,Expected:Type-Double");
				}
				// The position is truncated toward zero, so 12.9 seeks to 12. Unlike play, a
				// missing position is an error.
				int position = ((Double) obj).intValue();
				mediaPlayerObject.seek(position);
				KonyApplication.getLogger().log(
						1,
						"JSMediaLib",
						" EXIT kony.media." + getMethods()[methodIndex]);
				break;
			}
			KonyApplication.getLogger().log(
					1,
					"JSMediaLib",
					" EXIT kony.media." + getMethods()[methodIndex]
							+ "via exception seek position not passed");
			throw new LuaError(100, "Error",
					"Seek Seconds not  passed to seek API");
		case 4:// doreleasemediaobject
			mediaPlayerObject.release();
			KonyApplication.getLogger().log(
					1,
					"JSMediaLib",
					" EXIT kony.media." + getMethods()[methodIndex]);
			break;
		case 5:// dosetCallbacks
			if ((arguments.length > 1) && (arguments[1] != null)
					&& ((arguments[1] instanceof LuaTable))) {
				LuaTable table = (LuaTable) arguments[1];
				Object onProgressCallback = table.getTable("onProgressCallBack");
				Object onMediaCompleted = table.getTable("onMediaCompleted");
				Object onMediaFailed = table.getTable("onMediaFailed");
				// Each callback may be Lua nil or a Function. They are checked in order, so only
				// the first invalid one is reported.
				if (onProgressCallback != LuaNil.nil
						&& !(onProgressCallback instanceof Function)) {
					throw new LuaError(
							100,
							"Error",
							"   Invalid onProgressCallBack  passed to setCallbacks,Expected:Type- Function");
				} else if (onMediaCompleted != LuaNil.nil
						&& !(onMediaCompleted instanceof Function)) {
					throw new LuaError(
							100,
							"Error",
							"  Invalid onMediaCompleted callback  passed to setCallbacks,Expected:Type-Function");
				} else if (onMediaFailed != LuaNil.nil
						&& !(onMediaFailed instanceof Function)) {
					throw new LuaError(
							100,
							"Error",
							"Invalid onMediaFailed callback  passed to setCallbacks,Expected:Type-Function");
				}
				// Nil callbacks are passed through as they are, so the player receives LuaNil.nil
				// for any callback not given.
				mediaPlayerObject.setCallbacks(onProgressCallback,
						onMediaCompleted, onMediaFailed);
				KonyApplication.getLogger().log(
						1,
						"JSMediaLib",
						" EXIT kony.media." + getMethods()[methodIndex]);
				break;

			}

		// setCallbacks falls through to here when the second argument is missing or is not a
		// table, so nothing is set and no error is raised.
		default:
			break;
		}
		return null;
	}

}
