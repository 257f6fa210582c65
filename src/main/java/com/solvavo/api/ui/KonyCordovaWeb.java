package com.solvavo.api.ui;

/**
 * The Cordova browser widget's bridge to the Activity: the Cordova interface its web view was
 * made with (an org.apache.cordova.CordovaInterfaceImpl), null while no Cordova browser exists.
 * KonyMain hands activity results to it (ActivityResultRunnable).
 */
public final class KonyCordovaWeb {
	public static Object cordovaInterface;

	private KonyCordovaWeb() {
	}
}
