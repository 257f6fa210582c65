/*
 * Turns a numbered visibility mode into a set of View.SYSTEM_UI_FLAG bits and applies it to the
 * current activity's decor view. Modes 1, 3 and 4 need no API check; modes 2 and 5 to 7 need
 * JELLY_BEAN; modes 8 to 19 need KITKAT. These checks use the sdkLevel the caller passed in, not
 * the running device. An unknown mode, or a mode whose level check fails, leaves the value at 0.
 */
package com.solvavo.android;

import android.os.Build;
import android.view.View;
import android.view.Window;

final class SystemUiVisibilityTask implements Runnable {
	/**
	 * Visibility Mode specified by caller
	 */
	private int mode;
	/**
	 * System Api Level
	 */
	private int sdkLevel;
	
	SystemUiVisibilityTask(int mode, int sdkLevel) {
		this.mode = mode;
		this.sdkLevel = sdkLevel;
	}

	@Override
	public final void run() {
		// A value of 0 means no flags, so setSystemUiVisibility(0) returns the bars to their
		// normal visible state rather than keeping the previous flags.
		int retVal = 0;
		switch (mode) {
		case 1:
			//consider this as a basic case
			retVal = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			break;
		case 2:
			if(sdkLevel >= Build.VERSION_CODES.JELLY_BEAN) {
				retVal = View.SYSTEM_UI_FLAG_FULLSCREEN;				
			}
			break;
		case 3:
			//consider this as a basic case
			retVal = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			break;
		case 4:
			retVal = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			break;
		case 5:
			if(sdkLevel >= Build.VERSION_CODES.JELLY_BEAN) {
				retVal = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;									
			}
			break;
		case 6:
			if(sdkLevel >= Build.VERSION_CODES.JELLY_BEAN) {
				retVal = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;					
			}
			break;
		case 7:
			if(sdkLevel >= Build.VERSION_CODES.JELLY_BEAN) {
				retVal = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			}
			break;
		// Modes 8 to 13 use IMMERSIVE with, in order: fullscreen; fullscreen plus stable layout;
		// hidden navigation; hidden navigation plus stable layout; fullscreen plus hidden
		// navigation; and all three.
		case 8:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			break;
		case 9:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			break;
		case 10:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			break;
		case 11:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			break;
		case 12:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			break;
		case 13:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			break;	
		// Modes 14 to 19 repeat the pattern of modes 8 to 13 with IMMERSIVE_STICKY in place of
		// IMMERSIVE. Example: mode 15 with sdkLevel 19 gives LAYOUT_STABLE | IMMERSIVE_STICKY |
		// FULLSCREEN, and with sdkLevel 18 it gives 0.
		case 14:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
			}			
			break;
		case 15:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
			}			
			break;
		case 16:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}			
			break;
		case 17:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}			
			break;
		case 18:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}			
			break;
		case 19:
			if(sdkLevel >= Build.VERSION_CODES.KITKAT) {
				retVal = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}			
			break;
		}
		// If there is no activity, window or decor view, the task does nothing and no flags
		// change.
		KonyMain konyMain = KonyMain.getActContext();
		if(konyMain != null) {
			Window window = konyMain.getWindow();
			if(window != null) {
				View decorView = window.getDecorView();
				if(decorView != null) {
					decorView.setSystemUiVisibility(retVal);
				}
			}
		}
	}
}
