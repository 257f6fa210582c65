/*
 * Connects property-animator events to the script start and end callbacks in the animation table's
 * callbacks entry. Each callback is sent to the main handler with what 1, the callback in obj and
 * the widget under key0, but only while the widget is in the restore state. At the end, it posts
 * an AnimatorRefreshTask to finish the widget's animation and then notifies the
 * AnimationEndListener.
 */
package com.solvavo.api.ui;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Message;

import layout.AnimationEndListener;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class WidgetAnimatorListener implements Animator.AnimatorListener {

	final LuaWidget widget;
	private AnimationEndListener listener;
	private LuaTable table;

	WidgetAnimatorListener(LuaWidget lWidget, AnimationEndListener anim, LuaTable table) {
		this.widget = lWidget;
		this.listener = anim;
		this.table = table;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		Object callbacks = this.table.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
		Object callBack = null;

		// Only nil is ruled out. A callbacks value of another type fails the LuaTable cast.
		if (callbacks != LuaNil.nil) {
			callBack = (Object) ((LuaTable) callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
		}
		if ((callBack != null) && (callBack != LuaNil.nil) && (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)) {
			Message animStartedMsg = Message.obtain();
			animStartedMsg.what = 1;
			animStartedMsg.obj = callBack;
			Bundle data = new Bundle(1);
			data.putSerializable("key0", widget);
			animStartedMsg.setData(data);
			KonyMain.getMainHandler().sendMessage(animStartedMsg);
		}

		// Unlike the view-animation listener, the refresh is posted before the end listener is
		// notified. Because the task is only queued, finishAnimation still runs afterwards.
		widget.getWidget().post(new AnimatorRefreshTask(this));

		// call animation complete callback.
		if (this.listener != null) {
			this.listener.onAnimationEnd();
		}

	}

	@Override
	public final void onAnimationRepeat(Animator animation) {

	}

	@Override
	public final void onAnimationStart(Animator animation) {

		Object callbacks = this.table.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
		Object callBack = null;
		if (callbacks != LuaNil.nil) {
			callBack = (Object) ((LuaTable) callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_STARTED);
		}
		// Start callbacks are dropped, not queued, when the widget is not in the restore state.
		if ((callBack != null) && (callBack != LuaNil.nil) && (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)) {
			Message animStartedMsg = Message.obtain();
			animStartedMsg.what = 1;
			animStartedMsg.obj = callBack;
			Bundle data = new Bundle(1);
			data.putSerializable("key0", widget);
			animStartedMsg.setData(data);
			KonyMain.getMainHandler().sendMessage(animStartedMsg);
		}

	}
}
