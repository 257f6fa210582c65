/*
 * Records microphone audio to an MPEG-4/AAC file for script code. The constructor stores the
 * target FileSource and the optional onSuccess and onFailure callbacks. startRecording checks
 * permission, takes audio focus, renames the target to an .m4a path and starts the recorder;
 * stopRecording posts the finished file to onSuccess. Failures go through notifyResult, which
 * resets the recorder and posts the reason to onFailure. RecorderFocusListener writes hasFocus and
 * can call stopRecording.
 */
package app.layout;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android MediaRecorder Object  
 * @see KonyJSObject
 */
public final class MediaRecorderObject extends KonyJSObject
	implements MediaRecorder.OnErrorListener {

		private MediaRecorder recorder = null;
		private AudioFocusHelper focusHelper = null;
		private boolean recording = false;
		/**
		 * True once the recorder has been reset and focus given up since the last start; it does
		 * not mean the MediaRecorder itself was released.
		 */
		private boolean released = false;
		/**
		 * Computed on the first successful rename and reused by later recordings.
		 */
		private String outputPath = null;
		private  File sourceFile = null;
		private Object successHandler = null;
		private Object failureHandler = null;

		/**
		 * Package-visible so RecorderFocusListener can update it.
		 */
		boolean hasFocus = false;

		private AudioManager.OnAudioFocusChangeListener focusListener = null;


		/**
		 * Constructor for MediaRecorderObject
		 * @param args the target file, optionally followed by a table with onSuccess and onFailure callbacks
		 * @param jsObjectId the JS object handle
		 */
		public MediaRecorderObject(Object[] args, long jsObjectId) {
			setJSObject(jsObjectId);
			recorder = new MediaRecorder();
			recorder.setOnErrorListener(this);
			// The callbacks table in args[1] is optional; args[0] must be a FileSource, or the
			// cast below throws.
			if( args.length > 1 && args[1] != null && args[1] instanceof LuaTable ) {
				LuaTable success_failure = (LuaTable)args[1];
				successHandler = success_failure.getTable("onSuccess");
				failureHandler = success_failure.getTable("onFailure");
			}
			sourceFile = ((FileSource)args[0]).getFile();
			focusHelper = new AudioFocusHelper(KonyMain.getAppContext());
		}

		/**
		 * Called to indicate an error.
		 *
		 * @param recorder
		 *          the MediaRecorder the error pertains to
		 * @param what
		 *         the type of error that has occurred:
		 *         <ul>
		 *         <li>{@link MediaRecorder#MEDIA_RECORDER_ERROR_UNKNOWN}</li>
		 *         <li>{@link MediaRecorder#MEDIA_ERROR_SERVER_DIED}</li>
		 *         </ul>
		 * @param extra
		 *         an extra code, specific to the error
		 */
		@Override
		public final void onError(MediaRecorder recorder, int what, int extra) {
			KonyApplication.getLogger().log(0, "MediaRecorder","MediaRecorder-Error Media Error Listener called");
			String err = null;
			if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
				err = "MEDIA_ERROR_SERVER_DIED";
			}
			// Only these two codes end the recording and notify failure; other codes are logged
			// and otherwise ignored.
			if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
				err = "MEDIA_RECORDER_ERROR_UNKNOWN";
			}
			if (err != null) {
				recording = false;
				notifyResult(failureHandler, err);
			}

		}


		/**
		 * Starts the recording; stopRecording() ends it.
		 */
		public final void startRecording() {
			try{
	            // Permission is checked before anything else, and a refusal is reported to
	            // onFailure as PermissionDenied.
	            PermissionChecker.requirePermission(256, "denied");  
			} catch(Exception e) {
				KonyApplication.getLogger().log(0, "MediaRecorder","Permission Denied");
					notifyResult(failureHandler, "PermissionDenied");
	                return;
	        }
			// A second start while already recording is ignored.
			if (recorder == null || recording) {
				return;
			}

			//request Audio Focus
			
			if(focusListener == null) {
				focusListener = new RecorderFocusListener(this);
			}
			
			hasFocus = AudioFocusHelper.requestFocus(focusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			
			if(!hasFocus) {
				notifyResult(failureHandler, "Record Focus not Granted");
				return;
			}
			
			try 
            {
				// The target file is renamed to an .m4a name once. For example, note.3gp and note
				// both become note.m4a, while .hidden, whose dot is at index 0, becomes
				// .hidden.m4a. If the rename fails, outputPath stays null and is computed again on
				// the next start.
				if( outputPath == null ) {
					File f = sourceFile;
					String targetPath = null;
					if( f != null ) {
						String pathname = f.getName();
						String extension = "";
						int dotIndex = pathname.lastIndexOf('.');
						if( dotIndex > 0 && dotIndex < pathname.length() - 1 ) {
							extension = pathname.substring(dotIndex + 1);
						}
						if( extension.equals("") ) {
							targetPath = f+".m4a";
						} else {
							// Only a trailing extension is replaced, and it is quoted so its
							// characters match literally.
							targetPath = f.toString().replaceFirst(Pattern.quote("."+extension)+"$", Matcher.quoteReplacement("."+"m4a"));
						}
						if( !f.renameTo(new File(targetPath)) ) targetPath = null;
					}
					outputPath = targetPath;

				}
				// reset returns the recorder to its initial state so it can be configured again.
				// The settings below follow MediaRecorder's required order: source, format, output
				// file and encoder, then prepare and start.
				recorder.reset();
				released = false;
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setOutputFile(outputPath);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

				recorder.prepare();
				recorder.start();
				recording = true;
            } catch (java.io.FileNotFoundException fileNotFoundException) {
            	// Each failure resets the recorder, giving up focus, and posts the reason to
            	// onFailure.
            	notifyResult(failureHandler, fileNotFoundException.getMessage());
            } catch (java.io.IOException iOException) {
            	notifyResult(failureHandler, iOException.getMessage());
            } catch (IllegalStateException illegalStateException) {
            	notifyResult(failureHandler, "Recorder started in Illegal State");
            }
		}



		private void resetRecorder() {
			// Gives up focus and resets the recorder once per recording; the released flag makes
			// further calls do nothing until the next start.
			if (recorder == null || released) 
				return;
			
			if(focusListener!=null) {
				AudioFocusHelper.abandonFocus(focusListener);
				hasFocus = false;
			}

			recorder.reset();
			released = true;
		}

		/**
		 * Stops the recording
		 */
		public final void stopRecording() {
			if (recorder == null || !recording)
				return;
			try {
				// stop throws a RuntimeException when no valid data was recorded, for example
				// right after start, and that is treated as a failure.
				recorder.stop();
			} catch (RuntimeException stopException) {
				recording = false;
				notifyResult(failureHandler, "Recorder stop failed");
				return;
			}
			// The recorded file is wrapped as a kony.io.File script object and posted to onSuccess
			// under key0.
			FileSource sourceFile = (FileSource) KonyJSVM.createJSObject("kony.io.File", new Object[]{new File(outputPath)});
			Object handler = successHandler;
			if (handler != LuaNil.nil) {
				Message message = Message.obtain();
				message.what = 1;
				message.obj = handler;
				Bundle msgData = new Bundle(0);
				msgData.putSerializable("key0", sourceFile);

				message.setData(msgData);
				KonyMain.getHandler().sendMessage(message);
			}
			recording = false;
			resetRecorder();
		}


		/**
		 *  Releases the recorder and its resources, stopping a running recording first.
		 */
		public final void release() {
			if (recorder == null)
				return;
			// A running recording is first finished through stopRecording, which posts its result.
			if (recording)
				stopRecording();
			resetRecorder();
			recorder.release();
			focusListener = null;
			recorder = null;
			sourceFile = null;
		}

		private void notifyResult(Object handler, String message) {
			// The recorder is reset before notifying, so focus is given up even when no callback
			// is set.
			resetRecorder();
			if (handler != LuaNil.nil) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = handler;
				Bundle data = new Bundle(0);
				data.putSerializable("key0", message);
				msg.setData(data);
				KonyMain.getHandler().sendMessage(msg);
			}
		}
	}
