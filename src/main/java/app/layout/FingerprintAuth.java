/*
 * Checks whether fingerprint authentication can be used on the device and runs fingerprint
 * authentication for script code, reporting every outcome as a numeric code. A single shared
 * instance holds the system fingerprint and keyguard services, the script callback stored by the
 * latest authenticate2 call, and the cancellation signal of the latest request. The inner callback
 * receives system events, turns each into a code and a message, and posts them with the stored
 * callback to the app's message handler instead of calling script code directly.
 * cancelAuthentication stops the request that authenticate2 started last.
 */
package app.layout;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Message;

import androidx.core.app.ActivityCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

public final class FingerprintAuth {
	private FingerprintManager fingerprintManager;
	private static FingerprintAuth instance;
	private KeyguardManager keyguardManager;
	private Context mContext;
	private Object callbackObject;

	private CancellationSignal cancellationSignal;
	private FingerprintCallback authCallback;

	public static FingerprintAuth getInstance(Context c) {
		// Only the first context is kept; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new FingerprintAuth(c);
		}
		return instance;
	}

	private FingerprintAuth(Context c) {
		mContext = c;
		/*
		 * initialize all the core objects needed for the fingerprint
		 * authentication to work
		 */
		keyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		fingerprintManager = (FingerprintManager) c.getSystemService(Context.FINGERPRINT_SERVICE);
		// One callback object serves every request, so its events go to whichever script callback
		// is stored when they arrive.
		authCallback = new FingerprintCallback();
	}
	
	public final Object[] getAuthenticationStatus(Object[] params) {
		if (params == null || params.length != 1) {
			throw new LuaError("Invalid arguments for getStatusForAuthenticationMode()", 0);
		}
		/*
		 * get the authentication mode
		 */
		int mode = (int) ((Double) params[0]).intValue();
		Object status = null;
		if (mode != 0 || instance == null) {
			throw new LuaError("Invalid param for getStatusForAuthenticationMode()", 0);
		}
		/*
		 * map the device state to a status code
		 */
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			throw new LuaError("android.permission.USE_FINGERPRINT is not set for this application", 0);
		}

		// The checks run in order, and the first one that fails sets the code. For example, a
		// device with a sensor but no secure lock screen reports 5005 even when no fingerprints
		// are enrolled.
		if (instance.fingerprintManager == null || (!instance.fingerprintManager.isHardwareDetected())) {
			// no fingerprint hardware
			status = 5006;
		} else {
			if (!(instance.keyguardManager != null && instance.keyguardManager.isKeyguardSecure())) {
				// device not secured with a lock screen
				status = 5005;
			} else {
				if (!(instance.fingerprintManager != null && instance.fingerprintManager.hasEnrolledFingerprints())) {
					// no enrolled fingerprints
					status = 5007;
				} else {
					status = 5000;
				}
			}
		}
		return new Object[] { status };
	}


	/**
	 * 
	 * @param params
	 *            containing { authMode, succSuccCall, errcallback }
	 * 
	 *            method that is called to authenticate the user
	 */
	public final void authenticate2(Object[] params) {

		if (params == null || params.length != 3) {
			throw new LuaError("Invalid arguments for authenticate()", 0);
		}
		if ((params[0] == null || params[1] == null || params[2] == null)) {
			throw new LuaError("Invalid arguments for authenticate()", 0);
		}
		if (instance == null) {
			throw new LuaError("Invalid arguments for authenticate()", 0);
		}
		/*
		 * set up the success callback
		 */
		int mode = (int) ((Double) params[0]).intValue();
		if (mode != 0 || params[1] == null) {
			throw new LuaError("Invalid param for authenticate()", 0);
		}
		// This replaces any earlier callback, so events from a request that is still running are
		// delivered to this newer callback.
		callbackObject = params[1];

		// Without permission an error is raised; without a fingerprint manager the callback
		// receives 5006.
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			throw new LuaError("android.permission.USE_FINGERPRINT is not set for this application", 0);
		}
		if (instance.fingerprintManager == null) {
			// The code goes through the shared callback so the script side gets the same message
			// path as a real error. 5006 is not remapped there and arrives unchanged.
			authCallback.onAuthenticationError(5006, "Fingerprint hardware not detected");
		} else {
			// A fresh signal for each request lets cancelAuthentication reach only this latest
			// request. No crypto object, flags of 0 and a null handler are passed.
			cancellationSignal = new CancellationSignal();
			instance.fingerprintManager.authenticate(null, cancellationSignal, 0, authCallback, null);
		}
	}

	/**
	 * 
	 * cancels an authentication that is in progress
	 */
	public final void cancelAuthentication() {
		if (instance == null) {
			return;
		}
		
		// Skipping a signal that is already canceled makes repeated calls harmless, and a null
		// signal means authenticate2 never reached the system request.
		if(cancellationSignal != null && !cancellationSignal.isCanceled()) {
			cancellationSignal.cancel();
		}
	}

	/**
	 * Each event is posted as a message with what set to 1, the stored callback as obj, and a
	 * bundle whose key0 holds the code and key1 the text. Events that arrive while no callback is
	 * stored are only logged.
	 */
	public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
		@Override
		public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
			KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationSucceeded() " + result.getCryptoObject());
			if (callbackObject != null) {
				Message konyMessage = Message.obtain();
				konyMessage.what = 1;
				konyMessage.obj = callbackObject;
				Bundle bundle = new Bundle(2);
				bundle.putSerializable("key" + 0, 5000);
				bundle.putSerializable("key" + 1, "No Error");
				konyMessage.setData(bundle);
				KonyMain.getMessageHandler().sendMessage(konyMessage);
			}
		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationHelp() " + helpMsgId + " -- " + helpString);
			// Only these five acquisition hints are forwarded, all as 5001 with the system's hint
			// text; other help ids are only logged.
			if (FingerprintManager.FINGERPRINT_ACQUIRED_IMAGER_DIRTY == helpMsgId 
	    		   || FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL == helpMsgId
	    		   || FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST == helpMsgId
	    		   || FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW == helpMsgId
	    		   || FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT == helpMsgId) {
				if (callbackObject != null) {
					Message konyMessage = Message.obtain();
					konyMessage.what = 1;
					konyMessage.obj = callbackObject;
					Bundle bundle = new Bundle(2);
					bundle.putSerializable("key" + 0, 5001);
					bundle.putSerializable("key" + 1, helpString.toString());
					konyMessage.setData(bundle);
					KonyMain.getMessageHandler().sendMessage(konyMessage);
				}
			}
		}

		@Override
		public void onAuthenticationError(int errorCode, CharSequence errString) {
			KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationError() " + errorCode + " -- " + errString);
			/*
			 * map the Android error codes to Kony error codes
			 */
			if (FingerprintManager.FINGERPRINT_ERROR_CANCELED == errorCode ||
				FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED == errorCode) {
				errorCode = 5002;
			} else if (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errorCode)  {
				errorCode = 5004;
			} else if (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT == errorCode)  {
				errorCode = 5011;
			} else if (FingerprintManager.FINGERPRINT_ERROR_TIMEOUT == errorCode) {
				errorCode = 5010;
			} else if (FingerprintManager.FINGERPRINT_ERROR_VENDOR == errorCode) {
				errorCode = 5012;
			}
			if (callbackObject != null) {
				Message konyMessage = Message.obtain();
				konyMessage.what = 1;
				konyMessage.obj = callbackObject;
				Bundle bundle = new Bundle(2);
				bundle.putSerializable("key" + 0, errorCode);
				bundle.putSerializable("key" + 1, errString.toString());
				konyMessage.setData(bundle);
				KonyMain.getMessageHandler().sendMessage(konyMessage);
			}
		}

		@Override
		public void onAuthenticationFailed() {
  			super.onAuthenticationFailed();
  			if (callbackObject != null) {
  				Message konyMessage = Message.obtain();
  				konyMessage.what = 1;
  				konyMessage.obj = callbackObject;
  				Bundle bundle = new Bundle(2);
  				// A rejected finger is reported with the same 5001 code as the help hints and is
  				// told apart only by its empty message.
  				bundle.putSerializable("key" + 0, 5001);
  				bundle.putSerializable("key" + 1, "");
  				konyMessage.setData(bundle);
  				KonyMain.getMessageHandler().sendMessage(konyMessage);
  			}
		}
	}

}
