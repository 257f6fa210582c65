/*
 * Holds one Toast and lets callers build, place and show it. makeText or setCustomView must run
 * before show or setPosition, since both use the toast field, and each call replaces the previous
 * toast. setPosition maps 1 to 9 onto a three-by-three grid read left to right, top to bottom; any
 * other value centres it.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public final class ToastHelper {
	private Context mContext;
	private Toast toast;

	public ToastHelper(Context appContext) {
		mContext = appContext;
	}
	
	public final void makeText(String text, int duration) {
		toast = Toast.makeText(this.mContext, text, duration);
	}
	
	public final void show() {
		toast.show();
	}
	
	// Builds a toast that shows a custom view
	public final void setCustomView(View custom, int duration) {
		toast = new Toast(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout view = new LinearLayout(mContext);
		view.setLayoutParams(params);
		// The custom view is wrapped in a new LinearLayout, so it must not already have a parent
		// or addView throws.
		view.addView(custom);
		toast.setView(view);
		toast.setDuration(duration);
	}
    
	public final void setPosition(int position, int xOffset, int yOffset) {
		int gravity = Gravity.CENTER;
		// Offsets count from the chosen anchor: position 6 anchors at the right edge, vertically
		// centred.
		switch (position) {
		case 1:
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 2:
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case 3:
			gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case 4:
			gravity = Gravity.CENTER | Gravity.LEFT;
			break;
		case 5:
			gravity = Gravity.CENTER;
			break;
		case 6:
			gravity = Gravity.CENTER | Gravity.RIGHT;
			break;
		case 7:
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 8:
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		case 9:
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		}
		// set properties for the gravity
		toast.setGravity(gravity, xOffset, yOffset);
	}
	    
}
