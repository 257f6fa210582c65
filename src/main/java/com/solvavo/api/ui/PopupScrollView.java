/*
 * ScrollView used for popups. It logs and swallows exceptions from its own touch handling and
 * filters focus requests on newer platforms.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class PopupScrollView extends ScrollView {

	public PopupScrollView(Context context) {
		super(context);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Starts as true, so an event whose handling threw is still reported as consumed.
		boolean processedEvent = true;
		try {
			processedEvent = super.onTouchEvent(event);
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "PopupScrollView", "PopupScrollView onTouchEvent Exception -- " + e);
		}
		return processedEvent;
	}

	@Override
	public final void requestChildFocus(View child, View focused) {
		// On SDK 25 and later, a focus request with a null focused view is dropped instead of
		// reaching ScrollView.
		if (KonyMain.mSDKVersion < 25 || focused != null) {
			super.requestChildFocus(child, focused);
		}
	}

}
