/*
 * Turns Android pinch callbacks into messages for a script callback stored under SCALE_KEY. Begin,
 * change and end each build a LuaTable with the focus point, the widget size, a state of 1, 2 or 3
 * and a scale. Each one posts that table with the widget and an optional extra to the main
 * handler, then reports a UI event. onScaleBegin must run first, since it records the span that
 * later scales divide by, and onScaleEnd clears the flag that limits change events.
 */
package app.layout;

import android.os.Bundle;
import android.os.Message;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.HashMap;

public final class ScaleGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	/**
	 * Only the SCALE_KEY entry is read; if it is missing, every callback returns at once.
	 */
	public HashMap<Integer, Object> eventHandlers = new HashMap<Integer, Object>();
	/**
	 * The SCALE_KEY entry must be a LuaTable whose continuousEvents entry, if not Lua nil, is a
	 * Boolean.
	 */
	public HashMap<Integer, Object> eventParams = new HashMap<Integer, Object>();
	public static final Integer SCALE_KEY = 6;

	private LuaWidget widget = null;
	private int instanceId = 0x0;
	/**
	 * Set by the first change event of a gesture, which blocks later change events unless
	 * continuousEvents is true.
	 */
	private boolean scaleStarted = false;
	/**
	 * Span captured at begin; it is 0 until onScaleBegin has run.
	 */
	private float initialSpan;

	private ExtraSupplier extraSupplier;

	public interface ExtraSupplier {
		Serializable provideExtra();
	}

	public ScaleGestureHandler(int instanceId) {
		this.instanceId = instanceId;
	}

	/**
	 * Copies both maps into new maps whose values are shared, then binds the given widget; the
	 * extra supplier and gesture state are not carried over.
	 */
	public final ScaleGestureHandler copyFor(com.solvavo.api.ui.ContainerWidget widget) {
		ScaleGestureHandler newObj = new ScaleGestureHandler(this.instanceId);
		newObj.eventHandlers = new HashMap<Integer, Object>(eventHandlers);
		newObj.eventParams = new HashMap<Integer, Object>(eventParams);
		newObj.widget = widget;
		return newObj;
	}

	public final void setWidget(LuaWidget widget) {
		this.widget = widget;
	}

	public final void setExtraSupplier(ExtraSupplier extraSupplier) {
		this.extraSupplier = extraSupplier;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		if (eventHandlers.get(SCALE_KEY) == null) {
			return false;
		} // No need to proceed if there are no eventHandlers

		LuaTable gesturesetUpParams = null;
		Boolean continuousEvents = null;
		if (null != eventParams.get(SCALE_KEY)) {
			gesturesetUpParams = (LuaTable) eventParams.get(SCALE_KEY);
			if (gesturesetUpParams.getTable("continuousEvents") != LuaNil.nil) {
				continuousEvents = (Boolean) gesturesetUpParams.getTable("continuousEvents");
			}
		}

		// Unless continuousEvents is set to true, only the first scale change
		// between the begin and end states is reported
		if (null == continuousEvents || !continuousEvents) {
			// A suppressed change still returns true, so the detector treats it as handled instead
			// of accumulating it.
			if (scaleStarted) {
				return true; // Return true since we have handled the
								// event
			} else {
				scaleStarted = true;
			}
		}

		LuaTable scaleInfo = new LuaTable();
		scaleInfo.setTable("gestureType", 6D);
		scaleInfo.setTable("gesturesetUpParams", gesturesetUpParams);
		scaleInfo.setTable("gestureX", (double) detector.getFocusX());
		scaleInfo.setTable("gestureY", (double) detector.getFocusY());
		View v = widget.getWidget();
		scaleInfo.setTable("widgetWidth", (double) v.getWidth());
		scaleInfo.setTable("widgetHeight", (double) v.getHeight());
		// A state of 2 marks a change; begin sends 1 and end sends 3.
		scaleInfo.setTable("gestureState", 2.0);

		// Example: a span of 200 at begin and 300 now gives 1.5, and a span of 100 gives 0.5.
		float scale = detector.getCurrentSpan() / initialSpan;
		scaleInfo.setTable("scale", (double) scale); // scale is
														// relative
														// to
														// initialspan
		KonyApplication.getLogger().log(0, "ScaleGestureListenerUtil", "NA::onScaleChange******** " + scale);
		Serializable extra = null;
		if (extraSupplier != null) {
			extra = extraSupplier.provideExtra();
		}
		// what is 1 and obj is the registered callback; key0, key1 and key2 carry the widget, the
		// info table and the extra for the handler to dispatch.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = eventHandlers.get(SCALE_KEY);
		Bundle data = new Bundle(1);
		data.putSerializable("key0", widget);
		data.putSerializable("key1", scaleInfo);
		data.putSerializable("key2", extra);
		msg.setData(data);
		KonyMain.getHandler().sendMessage(msg);
		// Tagged with instanceId so events from separate handlers stay distinct.
		widget.reportUIEvent("Gesture", "SCALE_" + instanceId);

		return true; // We have handled already. Hence return true.
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		if (eventHandlers.get(SCALE_KEY) == null) {
			return false;
		} // No need to proceed if there are no eventHandlers

		LuaTable scaleInfo = new LuaTable();
		scaleInfo.setTable("gestureType", 6D);
		// Unlike onScale, begin and end leave gesturesetUpParams out of the table when it is null
		// or Lua nil.
		Object gesturesetUpParams = eventParams.get(SCALE_KEY);
		if (null != gesturesetUpParams && LuaNil.nil != gesturesetUpParams)
		{
			scaleInfo.setTable("gesturesetUpParams", gesturesetUpParams);
		}

		scaleInfo.setTable("gestureX", (double) detector.getFocusX());
		scaleInfo.setTable("gestureY", (double) detector.getFocusY());
		// The widget must have been set through setWidget or copyFor before any gesture arrives.
		View v = widget.getWidget();
		scaleInfo.setTable("widgetWidth", (double) v.getWidth());
		scaleInfo.setTable("widgetHeight", (double) v.getHeight());
		scaleInfo.setTable("gestureState", 1.0);
		// Stored before any change or end event, which divide by it.
		initialSpan = detector.getCurrentSpan();
		// Begin reports the detector's own scale factor instead of a span ratio.
		float scale = detector.getScaleFactor();
		scaleInfo.setTable("scale", (double) scale);
		KonyApplication.getLogger().log(0, "ScaleGestureListenerUtil", "NA::onScaleBegin******** " + scale);
		Serializable extra = null;
		if (extraSupplier != null) {
			extra = extraSupplier.provideExtra();
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = eventHandlers.get(SCALE_KEY);
		Bundle data = new Bundle(1);
		data.putSerializable("key0", widget);
		data.putSerializable("key1", scaleInfo);
		data.putSerializable("key2", extra);
		msg.setData(data);
		KonyMain.getHandler().sendMessage(msg);
		widget.reportUIEvent("Gesture", "SCALEBEGIN_" + instanceId);
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		if (eventHandlers.get(SCALE_KEY) == null) {
			return;
		} // No need to proceed if there are no eventHandlers

		LuaTable scaleInfo = new LuaTable();
		scaleInfo.setTable("gestureType", 6D);
		Object gesturesetUpParams = eventParams.get(SCALE_KEY);
		if (null != gesturesetUpParams && LuaNil.nil != gesturesetUpParams)
		{
			scaleInfo.setTable("gesturesetUpParams", gesturesetUpParams);
		}
		scaleInfo.setTable("gestureX", (double) detector.getFocusX());
		scaleInfo.setTable("gestureY", (double) detector.getFocusY());
		View v = widget.getWidget();
		scaleInfo.setTable("widgetWidth", (double) v.getWidth());
		scaleInfo.setTable("widgetHeight", (double) v.getHeight());
		scaleInfo.setTable("gestureState", 3.0);
		// Uses the same ratio as onScale, so this is the total change over the whole gesture.
		float scale = detector.getCurrentSpan() / initialSpan;
		scaleInfo.setTable("scale", (double) scale);
		KonyApplication.getLogger().log(0, "ScaleGestureListenerUtil", "NA::onScaleEnd******** " + scale);
		Serializable extra = null;
		if (extraSupplier != null) {
			extra = extraSupplier.provideExtra();
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = eventHandlers.get(SCALE_KEY);
		Bundle data = new Bundle(1);
		data.putSerializable("key0", widget);
		data.putSerializable("key1", scaleInfo);
		data.putSerializable("key2", extra);
		msg.setData(data);
		KonyMain.getHandler().sendMessage(msg);
		widget.reportUIEvent("Gesture", "SCALEEND_" + instanceId);

		// Cleared after sending, so that the next gesture's first change is reported again.
		scaleStarted = false; // reinitialize the scaleStarted flag
	}
}
