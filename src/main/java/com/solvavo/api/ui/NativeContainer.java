/*
 * Wraps a script-defined native container. The constructor copies the id, the visibility
 * (defaulting to true), the type and the onCreated, onOrientationChange and onCleanup callbacks
 * into the widget's table. getWidget builds the RelativeLayout-based view lazily, creates a JS
 * object for it and fires onCreated. Setters always record values in the table but touch the view
 * only in the restore state. cleanup fires onCleanup, disposes the JS object and returns to the
 * backup state so the view can be built again. Callback errors are logged and rethrown as
 * LuaError, with code 605 when they need wrapping.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class NativeContainer extends LuaWidget {
	private RelativeLayout container = null;
	private String TAG = "NativeContainerModel";
	/**
	 * Handle passed to every script callback. It is null before the view is built and after
	 * release.
	 */
	private KonyJSObject jsObject = null;

	/**
	 * Used only by createClone. The child list and map are copied into new collections, so
	 * changing membership in the clone leaves the source untouched.
	 */
	private NativeContainer(NativeContainer nContainer) {
		super();
		list = new Vector<>(nContainer.list);
		map = new Hashtable<>(nContainer.map);
	}

	public NativeContainer(LuaTable obj) {
		// Setting the ID attribute.
		super.setTable(LuaWidget.ATTR_WIDGET_ID, obj.getTable(LuaWidget.ATTR_WIDGET_ID));
		super.init(obj, null, null);

		// An explicit nil stores true, so getWidget and createClone always find a Boolean here
		// after construction.
		Object visible = obj.getTable(ATTR_WIDGET_ISVISIBLE);

		if (visible != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
		} else {
			super.setTable(ATTR_WIDGET_ISVISIBLE, true);
		}

		super.setTable("onCreated", obj.getTable("onCreated"));
		super.setTable("onOrientationChange", obj.getTable("onOrientationChange"));
		super.setTable("onCleanup", obj.getTable("onCleanup"));
		super.setTable("type",obj.getTable("type"));
	}

	/**
	 * Returns a one-element array holding null until getWidget has built the view.
	 */
	public final Object[] getJsObjectArray() {
		return new Object[] { jsObject };
	}

	@Override
	public final View getWidget() {
		// Returns the cached view when there is one, so the container and JS object are created at
		// most once per build.
		if (widgetView != null) {
			return widgetView;
		}
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			container = new NativeContainerLayout(KonyMain.getActContext());

			Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
			if (visible != LuaNil.nil) {
				boolean bisVisible = (Boolean) visible;
				container.setVisibility(toVisibility(bisVisible));
			}

			// From this point, setTable, setVisibility, setFocus and setEnabled act on the
			// container directly instead of only storing values.
			widgetState = LuaWidget.KONY_WIDGET_RESTORE;
			setWidgetEvents();
			if (KonyMain.widgetIdsEnabled) {
				setWidgetID(container);
			}

			long jsObjPtr = KonyJSVM.createV8Object(container);
			jsObject = new KonyJSObject();
			jsObject.setJSObject(jsObjPtr);
			// widgetView is set before onCreated runs, so a callback that calls getWidget again
			// receives this container instead of triggering a second build.
			widgetView = (View) container;

			Object callBack = (Object) super.getTable("onCreated");
			if (callBack != null && callBack != LuaNil.nil) {
				try {
					((Function) callBack).execute(new Object[] { jsObject });
				} catch (Exception e) {
					KonyApplication.getLogger().log(3, TAG, "onCreated" + e);
					// LuaError passes through unchanged. Any other exception is wrapped with code
					// 605 and its message.
					if (e instanceof LuaError) {
						throw (LuaError) e;
					} else {
						throw new LuaError("Error in onCreated callback." + e.getMessage(), 605);
					}
				}
			}

		}
		widgetView = (View) container;
		return widgetView;

	}

	@Override
	public final void setFocus() {
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			// Focus is granted temporarily because requestFocus fails in touch mode on views that
			// aren't focusable in touch mode. It is then turned back off.
			container.setFocusableInTouchMode(true);
			container.requestFocus();
			container.setFocusableInTouchMode(false);
		}
	}

	@Override
	public final void setFontColor(Object[] value) {
		// We should ignore this value.
	}

	@Override
	public final void setVisibility(boolean visible) {
		// The value is stored even before the view exists, so getWidget applies it on build and
		// createClone copies it.
		super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visible));
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			container.setVisibility(toVisibility(visible));
		}

	}

	@Override
	public final void setHeight(int value) {
		// we should ignore the value
	}

	@Override
	public final void setTable(Object key, Object val) {
		super.setTable(key, val);
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			updateProperty(key, val);
		}
	}

	@Override
	protected final void applyProperty(Object key, Object val) {
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		// The key is interned so the == test against the attribute constant compares identity.
		// Every key except visibility goes to LuaWidget.
		key = ((String) key).intern();
		if (key == ATTR_WIDGET_ISVISIBLE) {
			if (val != null && val != LuaNil.nil) {
				boolean bvisible = (Boolean) val;
				container.setVisibility(toVisibility(bvisible));
			}
		} else {
			super.applyProperty(key, val);
		}
	}

	@Override
	public final void setWeight() {

	}

	@Override
	public final void setWidth(int value) {
		// we should ignore the value

	}

	@Override
	public final String toString() {
		return "NativeContainer: " + getTable(ATTR_WIDGET_ID);
	}

	@Override
	public final LuaWidget createClone() {
		// The copy constructor copies children, and copyProperties copies table values. Visibility
		// is then reapplied through setVisibility, which updates the clone's container only if the
		// clone is already in the restore state.
		NativeContainer assignedNC = new NativeContainer(this);
		assignedNC.copyProperties(this);

		Object value = super.getTable(ATTR_WIDGET_ISVISIBLE);

		if (value != LuaNil.nil && value != null) {
			boolean visible = (Boolean) value;
			assignedNC.setVisibility(visible);
		}

		// RTL Layout implementation.
		if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
			assignedNC.swapLeftAndRightProperties();

			// Flip the left/right padding values
			Object padding = assignedNC.getTable(ATTR_WIDGET_PADDING);
			if (padding != LuaNil.nil) {
				padding = swapRTLPaddingValues(padding);
				assignedNC.setTable(ATTR_WIDGET_PADDING, padding);
			}
		}
		return assignedNC;
	}

	@Override
	public final LuaWidget getParent() {
		return parentWidget;
	}

	@Override
	public final void cleanup() {
		// The base cleanup runs before onCleanup, but the JS object is released only afterwards,
		// so the callback still receives a valid jsObject.
		super.cleanup();
		Object callBack = (Object) super.getTable("onCleanup");

		if (callBack != null && callBack != LuaNil.nil) {
			try {
				((Function) callBack).execute(new Object[] { jsObject });
			} catch (Exception e) {
				KonyApplication.getLogger().log(3, TAG, "onCleanup" + e);
				// Released before rethrowing, so a failing onCleanup still disposes the JS object
				// and resets the state.
				releaseJsObject();
				if (e instanceof LuaError) {
					throw (LuaError) e;
				} else {
					throw new LuaError("Error in onCleanup callback." + e.getMessage(), 605);
				}
			}
		}

		releaseJsObject();
	}

	/**
	 * Returning to backup with no cached view means the next getWidget builds a fresh container
	 * and JS object.
	 */
	private void releaseJsObject() {
		// Nothing to dispose if cleanup runs before any view was built.
		if (jsObject != null) {
			KonyJSVM.disposePersistent(jsObject.getJSObject());
		}
		jsObject = null;
		widgetView = null;
		widgetState = LuaWidget.KONY_WIDGET_BACKUP;
	}

	@Override
	public final void setEnabled(boolean value) {
		super.setTable(ATTR_WIDGET_SET_ENABLED, new Boolean(value));
		// Invoking set enabled function.
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			container.setEnabled(value);
		}
	}

	@Override
	public final ArrayList<LuaWidget> getChildWidgets() {
		// The container reports no script-visible children, and lookups by id always return null.
		return null;
	}

	@Override
	public final LuaWidget getChildWidget(String childId) {
		return null;
	}

	@Override
	public final Hashtable getProperties() {
		// A new empty table on each call, while getProperty still reads individual values from the
		// widget table.
		return new Hashtable();
	}

	@Override
	public final Object getProperty(String propertyName) {
		return super.getTable(propertyName);
	}

	@Override
	public final int getWidth() {
		return 0;
	}

	@Override
	public final String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}
	
	@Override
	public final String getType(){
		// The script-supplied type wins; the fixed name is used only when type is null or nil.
		Object type =  super.getTable("type");
		if(type != null && type != LuaNil.nil){
			return type.toString();
		}
		return "kony.ui.NativeContainer";
	}

	@Override
	public final void handleOrientationChange(int orientation) {
		// Ignored until the view is built. The callback gets the JS object and the orientation
		// value as is.
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		Object callBack = (Object) super.getTable("onOrientationChange");
		if (callBack != null && callBack != LuaNil.nil) {
			try {
				((Function) callBack).execute(new Object[] { jsObject, orientation });
			} catch (Exception e) {
				KonyApplication.getLogger().log(3, TAG, "onOrientationChange" + e);
				if (e instanceof LuaError) {
					throw (LuaError) e;
				} else {
					throw new LuaError("Error in onOrientationChange callback." + e.getMessage(), 605);
				}
			}
		}
	}
}
