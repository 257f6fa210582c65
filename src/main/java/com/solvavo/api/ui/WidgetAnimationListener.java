/*
 * Connects view-animation events to script callbacks stored under the anim-callbacks key of the
 * animation table. Start and end callbacks are not called directly but sent to the main handler as
 * a message with what 1, the callback in obj and the widget under key0. They are sent only while
 * the widget is in the restore state. On end, it also notifies the AnimationEndListener and posts
 * a WidgetRefreshTask to finish the animation.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.animation.Animation;

import layout.AnimationEndListener;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class WidgetAnimationListener implements Animation.AnimationListener {

	/**
	 * Package-visible so WidgetRefreshTask can read the widget and its state.
	 */
	final LuaWidget widget;
	private AnimationEndListener listener;
	private LuaTable table;

	WidgetAnimationListener(LuaWidget lWidget, AnimationEndListener anim, LuaTable table) {
		this.widget = lWidget;
		this.listener = anim;
		this.table = table;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		Object callbacks = this.table.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
		Object callBack = null;

		// Only nil is tested here. A callbacks value that is not a LuaTable fails the cast.
		if (callbacks != LuaNil.nil) {
			callBack = (Object) ((LuaTable) callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
		}
		if ((callBack != null) && (callBack != LuaNil.nil) && (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)) {
			Message animStartedMsg = Message.obtain();
			animStartedMsg.what = 1;
			animStartedMsg.obj = callBack;
			Bundle data = new Bundle(1);
			// putSerializable accepts the widget as a Serializable, so it travels inside the
			// bundle alongside the callback in obj.
			data.putSerializable("key0", widget);
			animStartedMsg.setData(data);
			KonyMain.getMainHandler().sendMessage(animStartedMsg);
		}

		// call animation complete callback.
		if (this.listener != null) {
			// The end listener is notified before the refresh is posted, so it runs while the
			// widget still has its animation in progress.
			this.listener.onAnimationEnd();
		}

		// Posting to the view's queue defers finishAnimation until this callback returns. The task
		// checks the restore state again at that point.
		widget.getWidget().post(new WidgetRefreshTask(this));

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		Object callbacks = this.table.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
		Object callBack = null;
		if (callbacks != LuaNil.nil) {
			callBack = (Object) ((LuaTable) callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_STARTED);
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
	}
}
