/*
 * Dispatches the kony.media recorder methods startRecording, stopRecording and releaseMedia,
 * chosen by index, to the MediaRecorderObject passed as the first argument. New recorders are
 * created through createInstance. Each call logs its entry and exit.
 */
package app.layout;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public final class RecordLib extends JSLibrary {

	private static String[] methodNames = { "startRecording", "stopRecording",
			"releaseMedia" };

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
		return new MediaRecorderObject(args, dptr);
	}

	@Override
	public Object[] execute(int methodIndex, Object[] arguments) {
		KonyApplication.getLogger().log(
				1,
				"jSRecordLIb",
				" ENTER kony.media.record" + getMethods()[methodIndex]);
		MediaRecorderObject mediaRecorderObject;
		if (arguments != null && arguments.length != 0) {
			mediaRecorderObject = (MediaRecorderObject) arguments[0];
		} else {
			mediaRecorderObject = null;
		}
		// A missing recorder is logged and ignored, not raised as an error.
		if (mediaRecorderObject == null) {
			KonyApplication.getLogger().log(
					1,
					"jSRecordLIb",
					" EXIT kony.media.record" + getMethods()[methodIndex]
							+ " via recorder object is null");
			return null;
		}
		// The indices follow methodNames: 0 starts, 1 stops and 2 releases.
		switch (methodIndex) {
		case 0:
			mediaRecorderObject.startRecording();
			KonyApplication.getLogger().log(
					1,
					"jSRecordLIb",
					" EXIT kony.media.record" + getMethods()[methodIndex]);
			break;
		case 1:
			mediaRecorderObject.stopRecording();
			KonyApplication.getLogger().log(
					1,
					"jSRecordLIb",
					" EXIT kony.media.record" + getMethods()[methodIndex]);
			break;
		case 2:
			mediaRecorderObject.release();
			KonyApplication.getLogger().log(
					1,
					"jSRecordLIb",
					" EXIT kony.media.record" + getMethods()[methodIndex]);
			break;
		default:
			break;
		}
		// Every path returns null, so the recorder calls give nothing back to the script.
		return null;
	}

}
