package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

/**
 * Internal widget class for displaying Vertical scrollview. It is an android ScrollView.
 *
 */
public final class FormScrollView extends ScrollView {

	public interface FormHeightListener{
		void onFormHeightChanged(int formHeight);
	}
	
	/**
	 * Drawing state starts unset and is set on the first draw.
	 */
	public FormScrollView(Context context) {
		super(context);
	}
	
	private boolean hasDrawn;

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasDrawn) {
			hasDrawn = true;
		}
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent action) {
		// On older platform levels each new touch clears any earlier request to block interception
		// by parents.
		if (KonyMain.mSDKVersion < 14)
			if(action.getAction() == MotionEvent.ACTION_DOWN)
				requestDisallowInterceptTouchEvent(false);
		return super.dispatchTouchEvent(action);
	}

	// On API 25 and above, focus requests without a focused view are ignored.
	@Override
	public final void requestChildFocus(View child, View focused) {
		// Calls with a null focused view are dropped on API 25 and above.
		if(KonyMain.mSDKVersion < 25 || focused!=null)
			super.requestChildFocus(child,focused);
	}

}
