/*
 * Holds static references to the activity's support ActionBar and a reused title TextView, and
 * forwards title, icon, home-button, visibility and background changes to that bar only while
 * enabled is true. setActionBar has to run before those setters, since several of them call
 * actionBar without a null check; cleanup drops both references. The fullScreen and noTitle flags
 * work apart from enabled: each setter stores its flag, then applyWindowFlags pushes both onto the
 * current activity.
 */
package com.solvavo.android;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.solvavo.api.ui.ViewStyle;

import java.lang.reflect.Method;

public final class ActionBarHelper {
	private static ActionBar actionBar;
	/**
	 * Built on the first styled setTitle and reused after that, so each later styled title
	 * replaces the text and style on this same view.
	 */
	private static TextView titleView;
	public static boolean enabled;
	static boolean fullScreen;
	static boolean noTitle;
	static String screenName;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void setActionBar(ActionBar bar) {
		actionBar = bar;
	}

	public static void cleanup() {
		actionBar = null;
		titleView = null;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setBackground(Drawable drawable) {
		if(enabled) {
			actionBar.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * With a style, the title goes into the custom TextView and the method returns before the
	 * activity title is touched. Without a style, the bar's own title is turned back on and the
	 * activity title is set. When disabled, only the activity title changes, so setTitle("Home",
	 * style) just retitles the activity.
	 */
	public static void setTitle(String title, ViewStyle style) {
		if (enabled){
			if (style != null){
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			if (titleView == null){
				titleView = new TextView(KonyMain.getActivityContext());
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT );
				titleView.setLayoutParams(params);
			}
			titleView.setText(title);
			style.applyTo(titleView);
			actionBar.setCustomView(titleView);
			return;
			}
			
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
		}
					
		KonyMain.getActivityContext().setTitle(title);												
				
	}

	public static void setHomeButtonEnabled(boolean enable) {
		if (enabled){
			if (actionBar != null){
				actionBar.setDisplayShowHomeEnabled(enable);				
			}else{
				KonyApplication.getLogger().log(0, "KonyActionBar", "actionBar is null");
			}
		}		
	}
	/**
	 * The drawable is looked up by resource name and passed to setIcon through reflection on the
	 * bar's runtime class. A null name, a drawable that fails to load, or an API level below
	 * ICE_CREAM_SANDWICH leaves the icon unchanged, and any reflection exception is swallowed.
	 */
	public static void setIcon(String resName){
	  if (enabled && resName != null){
		Drawable icon = KonyMain.loadDrawable(resName);
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && icon != null){
		try{
			Class<? extends ActionBar> acbr = actionBar.getClass();
		    Method method = acbr.getMethod("setIcon", Drawable.class);
		    method.invoke(actionBar, new Object[]{icon});									    
		}catch(Exception e){
			//Tried calling setIcon method, but no luck. Ohh.
		}
	  }}
		
	}

	public static void setHomeAsUpIndicator(String res){
		// An empty name is rejected as well as null; otherwise this follows the same reflective
		// path as setIcon.
		if (enabled && res != null && res.length() > 0){
		Drawable icon = KonyMain.loadDrawable(res);
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && icon != null){

		try{
			Class<? extends ActionBar> acbr = actionBar.getClass();
		    Method method = acbr.getMethod("setHomeAsUpIndicator", Drawable.class);
		    method.invoke(actionBar, new Object[]{icon});									    
		}catch(Exception e){
			//Tried calling setHomeAsUpIndicator method, but no luck. Ohh.
		}
	  }}
	}
	
	public static void setActionBarVisible(boolean visible){
		if (enabled){
				if(visible){
				if (!actionBar.isShowing()){
				actionBar.show();
				}
				}else{
				if(actionBar.isShowing()){
					actionBar.hide();
				}
				}
			}
	}

	public static void setHomeAsUpEnabled(boolean enable) {
		if (enabled){
			if (actionBar != null){
				actionBar.setDisplayHomeAsUpEnabled(enable);
			}else{
				KonyApplication.getLogger().log(0, "KonyActionBar", "actionBar is null");
			}
		}
	}

	public static int getActionBarHeight(){
		// actionBarSize is looked up by name in the app's own package and read against the
		// activity's theme, whether or not enabled is set; a theme without that attribute yields
		// -1.
		int[] attrs = new int[] { KonyMain.getAppContext().getResources().getIdentifier("actionBarSize", "attr", KonyMain.getAppContext().getPackageName())};
		TypedArray styledAttributes = KonyMain.getActivityContext().obtainStyledAttributes(attrs);
		int actionBarHeight = styledAttributes.getDimensionPixelSize(0, -1);
		styledAttributes.recycle();
		return actionBarHeight;
	}

	/**
	 * The app's action bar is a Toolbar the form puts in its header: the theme has no window
	 * action bar, so the built-in one stays hidden whenever the action bar is used.
	 */
	public static boolean shouldHideHoloActionBar() {
		return enabled;
	}

	/** The spoken description of the navigation (drawer) button. */
	public static void setNavigationHint(String hint) {
		if (enabled && actionBar != null) {
			actionBar.setHomeActionContentDescription(hint);
		}
	}

	/** Shows the app without the status bar; kept for activities made later. */
	public static void setFullScreen(boolean value) {
		fullScreen = value;
		applyWindowFlags(KonyMain.getActivityContext());
	}

	/** Shows the app without a title (action) bar; kept for activities made later. */
	public static void setNoTitle(boolean value) {
		noTitle = value;
		applyWindowFlags(KonyMain.getActivityContext());
	}

	/** The name the screen goes by (the Activity's title, as recents and accessibility tell it). */
	public static void setScreenName(String value) {
		screenName = value;
		KonyMain activity = KonyMain.getActivityContext();
		if (activity != null && value != null) {
			activity.setTitle(value);
		}
	}

	/**
	 * A null activity makes this a no-op, and the stored flags remain for a later call.
	 * FLAG_FULLSCREEN is cleared as well as added, so setting fullScreen back to false undoes an
	 * earlier call; noTitle hides or shows the support action bar regardless of enabled.
	 */
	static void applyWindowFlags(KonyMain activity) {
		if (activity == null) {
			return;
		}
		if (fullScreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		ActionBar bar = activity.getSupportActionBar();
		if (bar != null) {
			if (noTitle) {
				bar.hide();
			} else {
				bar.show();
			}
		}
	}
}
