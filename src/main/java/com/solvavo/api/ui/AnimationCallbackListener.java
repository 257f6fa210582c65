/*
 * Turns an Android view animation's start and end events into calls to two script callbacks, each
 * given the widget as its only argument. A callback that is null or LuaNil.nil is skipped, and
 * repeat events do nothing.
 */
package com.solvavo.api.ui;

import android.util.Log;
import android.view.animation.Animation;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class AnimationCallbackListener implements Animation.AnimationListener {

	private LuaWidget widget;
	private Object startCallBack;
	private Object endCallBack;

	AnimationCallbackListener(LuaWidget widget, Object startAnimation, Object endAnimation) {
		this.widget = widget;
		this.startCallBack = startAnimation;
		this.endCallBack = endAnimation;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The callback is cast to Function when fired, so a non-nil value of another type throws
		// ClassCastException. That exception is caught and logged with its stack trace, like any
		// error the callback throws, and is not passed on to the animation framework.
		if (endCallBack != null && endCallBack != LuaNil.nil) {
			try {
				((Function) endCallBack).execute(new Object[] { widget });
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "LuaWidget", Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		if (startCallBack != null && startCallBack != LuaNil.nil) {
			try {
				((Function) startCallBack).execute(new Object[] { widget });
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "LuaWidget", Log.getStackTraceString(e));
			}
		}
	}
}
