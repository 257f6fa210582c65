/*
 * UserWidget wraps a ScrollableWidget delegate and forwards nearly every read, write, layout,
 * animation and lifecycle call to it. The constructor copies each attribute, touch handler, layout
 * hook, addwidgets and init entry that is present in the first config table onto the delegate. It
 * then copies layout entries from the second table, or from the first if there is no second, and
 * applies RTL mirroring. Writes through setTable land in both this widget's table and the
 * delegate's, while reads come from the delegate. The delegate's view is fetched once and cached
 * until cleanup resets the state, and child lookups return null.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.layout.AnimatedLayout;
import app.layout.ScrollableWidget;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * LuaWidget instance for User widgets.
 *
 */
public final class UserWidget extends LuaWidget {

	/**
	 * Config keys read only by the constructor; none of them is copied with an ATTR_ constant.
	 */
	private static String INFO_KEY = "info", ADD_WIDGETS_KEY = "addwidgets", INIT_KEY = "init";
	public static Object NAMESPACE_KEY = "namespace", CLASSNAME_KEY = "classname", NAME_KEY = "name";
	/**
	 * Assigned once in the constructor; every forwarding method dereferences it, and only cleanup
	 * checks it for null.
	 */
	private ScrollableWidget delegateWidget = null;
	/**
	 * Holds the delegate's view after the first getWidget call in backup state; cleanup clears it
	 * so the next call fetches again.
	 */
	private View cachedView = null;

    /**
     * Constructs this User widget and sets exposed attributes on the wrapped scrollable widget.
     * @param delegate	instance of the wrapped scrollable widget.
     * @param args	Table containing configuration attributes and function callbacks
     */
	public UserWidget(ScrollableWidget delegate, Object[] args) {
        // Must be stored before the swap check, because swapLeftAndRightProperties reads and
        // writes through delegateWidget.
        delegateWidget = delegate;
        // A delegate already marked as swapped has its current left and right exchanged here,
        // before the table's own left and right values are copied below.
        if(delegateWidget.isLayoutSwaped)
            swapLeftAndRightProperties();
        // args[0] must be a LuaTable; any other type throws ClassCastException, and an empty array
        // throws ArrayIndexOutOfBoundsException.
        LuaTable table = (LuaTable) args[0];

        // Set componentId. 
        super.setTable("componentId", table.getTable(ATTR_WIDGET_ID));
		
        // Set some other attr
		delegateWidget.setTable(ATTR_WIDGET_ID, table.getTable(ATTR_WIDGET_ID));		
		// LuaNil.nil marks a missing key, so each attribute is copied only when present; for
		// example, a table without a skin leaves the delegate's existing skin untouched.
		Object val = table.getTable(ATTR_WIDGET_ISVISIBLE);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_ISVISIBLE, val);
        val = table.getTable(ATTR_WIDGET_SKIN);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_SKIN, val);
        val = table.getTable(INFO_KEY);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(INFO_KEY, val);
        val = table.getTable(ATTR_WIDGET_BOTTOM);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_BOTTOM, val);
        val = table.getTable(ATTR_WIDGET_CENTERX);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_CENTERX, val);
        val = table.getTable(ATTR_WIDGET_CENTERY);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_CENTERY, val);
        val = table.getTable(ATTR_WIDGET_ZINDEX);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_ZINDEX, val);
        val = table.getTable(ATTR_WIDGET_HEIGHT);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_HEIGHT, val);
        val = table.getTable(ATTR_WIDGET_LEFT);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_LEFT, val);
        val = table.getTable(ATTR_WIDGET_MIN_HEIGHT);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_MIN_HEIGHT, val);
        val = table.getTable(ATTR_WIDGET_MAX_HEIGHT);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_MAX_HEIGHT, val);
        val = table.getTable(ATTR_WIDGET_MIN_WIDTH);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_MIN_WIDTH, val);
        val = table.getTable(ATTR_WIDGET_MAX_WIDTH);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_MAX_WIDTH, val);
        val = table.getTable(ATTR_WIDGET_RIGHT);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_RIGHT, val);
        val = table.getTable(ATTR_WIDGET_WIDTH);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_WIDTH, val);
        val = table.getTable(ATTR_WIDGET_TOP);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_TOP, val);
        val = table.getTable(ATTR_WIDGET_OPACITY);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_OPACITY, val);
        
        // Set event handlers.
        val = table.getTable("onTouchStart");
        if(val != LuaNil.nil)
        	delegateWidget.setTable("onTouchStart", val);
        val = table.getTable("onTouchMove");
        if(val != LuaNil.nil)
        	delegateWidget.setTable("onTouchMove", val);
        val = table.getTable("onTouchEnd");
        if(val != LuaNil.nil)
        	delegateWidget.setTable("onTouchEnd", val);
        
        // The layout hook is forwarded like the touch handlers, as the raw value from the table.
        val = table.getTable(ATTR_WIDGET_DO_LAYOUT);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ATTR_WIDGET_DO_LAYOUT, val);
        val = table.getTable(ADD_WIDGETS_KEY);
        if(val != LuaNil.nil)
        	delegateWidget.setTable(ADD_WIDGETS_KEY, val);
        
        // init is the last entry taken from the first table, so it is set on the delegate after
        // addwidgets.
        val = table.getTable(INIT_KEY);
        if(val != LuaNil.nil){
            delegateWidget.setTable(INIT_KEY, val);
        }

        //Set layout attrs
        if(args.length > 1 && args[1]!=null )
        {
        	// From here on, table is the layout table when a non-null second argument exists;
        	// otherwise layout keys and the RTL flags below are read from the first table.
        	table=(LuaTable)args[1];
        }

        // The same presence rule applies: for example, a layout table with only margin and padding
        // copies just those two entries.
        val = table.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        if (val != LuaNil.nil) {
            delegateWidget.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, val);
        }

        val = table.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT);
        if (val != LuaNil.nil) {
            delegateWidget.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT, val);
        }

        val = table.getTable(ATTR_WIDGET_HEXPAND);
        if (val != LuaNil.nil) {
            delegateWidget.setTable(ATTR_WIDGET_HEXPAND, val);
        }

        val = table.getTable(ATTR_WIDGET_MARGIN);
        if (val != LuaNil.nil) {
            delegateWidget.setTable(ATTR_WIDGET_MARGIN, val);
        }


        val = table.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
        if (val != LuaNil.nil) {
            delegateWidget.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, val);
        }

        val = table.getTable(ATTR_WIDGET_PADDING);
        if (val != LuaNil.nil) {
            delegateWidget.setTable(ATTR_WIDGET_PADDING, val);
        }

        val = table.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
        if (val != LuaNil.nil) {
            delegateWidget.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, val);
        }

        val = table.getTable(ATTR_WIDGET_VEXPAND);
        if (val != LuaNil.nil) {
            delegateWidget.setTable(ATTR_WIDGET_VEXPAND, val);
        }

        val = table.getTable(ATTR_WIDGET_ALIGNMENT);
        if (val != LuaNil.nil) {
            delegateWidget.setTable(ATTR_WIDGET_ALIGNMENT, val);
        }
        // The RTL flags are read from the same table as the layout values just copied.
        updateLayoutValuesForRTL(table);
	}

    /**
     * updating left right properties based on RTL layout options
     * @hide
     */
	@Override
	public final void swapLeftAndRightProperties(){
		// Both values are read before either is written, so they are exchanged; if one side is
		// LuaNil.nil, that nil is written to the other side.
		Object left =  delegateWidget.getTable(ATTR_WIDGET_LEFT);
		Object right = delegateWidget.getTable(ATTR_WIDGET_RIGHT);
		delegateWidget.setTable(ATTR_WIDGET_LEFT, right);		
		delegateWidget.setTable(ATTR_WIDGET_RIGHT, left);
	}
	
    /**
     * updating left right properties based on RTL layout options
     * @hide
     */
	@Override
	public final void updateLayoutValuesForRTL(LuaTable configTable){
		// Defaults come from the delegate, and the config table overrides them only with a
		// Boolean; for example, a string "true" is ignored and the delegate's flag is kept.
		retainFlexPositionProperties = delegateWidget.retainFlexPositionProperties;
		retainContentAlignment = delegateWidget.retainContentAlignment;
		Object val1 = configTable.getTable("retainFlexPositionProperties");
		if(val1 !=LuaNil.nil && val1 instanceof Boolean){
			retainFlexPositionProperties = ((Boolean)val1).booleanValue();
		}
		
		val1 = configTable.getTable("retainContentAlignment");
		if(val1 !=LuaNil.nil && val1 instanceof Boolean){
			retainContentAlignment = ((Boolean)val1).booleanValue();
		}

    	//If it is RTL, swap left and right properties
        if(isMirroringFlexPropertiesRequiredForRTL()){
        	// Left and right are mirrored first, then padding is passed through
        	// swapRTLPaddingValues, but only when padding is set.
        	swapLeftAndRightProperties();
        	Object padding =  delegateWidget.getTable(ATTR_WIDGET_PADDING);
        	if(padding != LuaNil.nil) {
                Object rtlPadding = swapRTLPaddingValues(padding);
                 // changing to rtl props
                delegateWidget.setTable(ATTR_WIDGET_PADDING, rtlPadding);
            }
            // Both flags are set, so a later UserWidget built on this same delegate swaps left and
            // right again at the start of its constructor.
            isLayoutSwaped = true;
            delegateWidget.isLayoutSwaped = true;
        }
    }
	
	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#setTable(java.lang.Object,java.lang.Object)
	 */
	@Override
	public final void setTable(Object key, Object value)
	{
		// The value is kept in this widget's own table and also on the delegate, which answers
		// almost every getTable call.
		super.setTable(key, value);
        delegateWidget.setTable(key, value);
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#getTable(java.lang.Object)
	 */
	@Override
	public final Object getTable(Object key) 
	{
		// The key must be a String, or the cast throws. Interning it lets the identity comparison
		// below match the parent constant.
		String internedKey = ((String)key).intern();
        // Only the parent is answered from this widget's own table. Every other key, including the
        // componentId stored only through super in the constructor, is looked up on the delegate.
        if(internedKey == ATTR_WIDGET_PARENT)
        	return super.getTable(internedKey);
        
		return delegateWidget.getTable(key);
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#setVisibility(boolean, java.lang.Object)
	 */
	@Override
	public final void setVisibility(boolean flag, Object mPVFieldFormController) 
	{
        // Visibility is handled entirely by the delegate; nothing is recorded on this wrapper.
        delegateWidget.setVisibility(flag, mPVFieldFormController);
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#setVisibility(boolean)
	 */
	@Override
	public final void setVisibility(boolean value) {
		delegateWidget.setVisibility(value);
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#setEnabled(boolean)
	 */
	@Override
	public final void setEnabled(boolean value) {
		delegateWidget.setEnabled(value);
	}
	
	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#setFontColor(java.lang.Object[])
	 */
	@Override
	public final void setFontColor(Object[] args) {
		delegateWidget.setFontColor(args);
	}
	
	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#setFocus()
	 */
	@Override
	public final void setFocus() { 
		delegateWidget.setFocus();
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#getWidget()
	 */
	@Override
	public final View getWidget() {
		// Once cached, the view is returned without asking the delegate again.
		if(cachedView != null) {
			return cachedView;
		}
        // The view is fetched only in backup state. For example, after cleanup the first call
        // fetches it and switches to restore, and later calls hit the cache. If the state is not
        // backup and nothing is cached, null is returned.
        if(widgetState == KONY_WIDGET_BACKUP)
        {
            cachedView = delegateWidget.getWidget();
            widgetState = KONY_WIDGET_RESTORE;
        }
        return cachedView;
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#setWeight()
	 */
	@Override
	public final void setWeight() {
		delegateWidget.setWeight();
	}
	
    /**
     * Returns the parent LuaWidget of this widget.
     */
	@Override
	public final LuaWidget getParent() {
		// The parent comes from the delegate, which setParent keeps in step with this widget.
		return delegateWidget.getParent();
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#getWidth()
	 */
	@Override
	public final int getWidth() {
		return delegateWidget.getWidth();
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#getProperty(java.lang.String)
	 */
	@Override
	public final Object getProperty(String key) {
		return delegateWidget.getProperty(key);
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#getProperties()
	 */
	@Override
	public final Hashtable getProperties() {
		return delegateWidget.getProperties();
	}

	/**
	 * Returns the String type of this widget.
	 */
	@Override
	public final String getType() {
		return delegateWidget.getType();
	}
	
	/**
	 * Returns the String Id of this widget.
	 */
	@Override
	public final String getID() {
		return delegateWidget.getID();
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#setWidth(int)
	 */
	@Override
	public final void setWidth(int width) {
		delegateWidget.setWidth(width);
	}

	/* (non-Javadoc)
	 * @see com.solvavo.api.ui.LuaWidget#setHeight(int)
	 */
	@Override
	public final void setHeight(int height) {
		delegateWidget.setHeight(height);
	}


    /**
     * Method for handling orientation change.
     * @param orientation rotation angle of device
     * @hide
     */
    @Override
    public final void handleOrientationChange(int orientation)
    {
    	delegateWidget.handleOrientationChange(orientation);
    }

	@Override
	public final void setParent(LuaWidget parent) {
		// Both this wrapper and the delegate record the parent, this one first.
		super.setParent(parent);
        delegateWidget.setParent(parent);
	}

	/**
	 * Writes only to the delegate through setProperty, so this widget's own table does not get the
	 * value.
	 */
	public final void setDelegateProperty(Object key, Object value) {
		delegateWidget.setProperty(key, value);
	}
	
	@Override
	public final void cleanup(){
		// The base cleanup runs first, then the delegate's, which is skipped if the delegate is
		// null.
		super.cleanup();
		if(delegateWidget != null)
            delegateWidget.cleanup();

        cachedView = null;
        // Resetting to backup makes the next getWidget fetch a fresh view from the delegate.
        widgetState = KONY_WIDGET_BACKUP;
	}
	
	@Override
	public final String toString() {
		// The id is read from the delegate, where the constructor copied it from the config table.
		return "UserWidget: " + delegateWidget.getTable(ATTR_WIDGET_ID);
	}

	/**
	 * Sets animation.
	 */
	@Override
	public final void setAnimation(Object animId, Object config,Object callback) {
		delegateWidget.setAnimation(animId, config, callback);
	}
	
	public final void applyLayout(Object position) {
		delegateWidget.applyLayout(position);
	}
	
	
	/**
	 * The delegate's result is returned unchanged.
	 */
	public final Object invokeWidgetMethod(int methodId, Object param, Object callback) {
		return delegateWidget.invokeWidgetMethod(methodId, param, callback);
	}
	
	@Override
	public final LuaWidget removeFromParent() {
		// Unlike most members, this one uses the base implementation rather than forwarding to the
		// delegate.
		return super.removeFromParent();
	}

	/**
	 * Converts a point to the coordinate space of the given widget.
	 */
	@Override
	public final LuaTable convertPointToWidget(Object pointX, Object pointY) {
		return delegateWidget.convertPointToWidget(pointX, pointY);
	}

	/**
	 * Converts a point from the coordinate space of the given widget.
	 */
	@Override
	public final LuaTable convertPointFromWidget(Object pointX, Object pointY) {
		return delegateWidget.convertPointFromWidget(pointX, pointY);
	}

	public final AnimatedLayout.LayoutParams getFlexParams() {
		// The cast throws if the delegate's flexParams is some other LayoutParams type; a null
		// value passes through as null.
		return (AnimatedLayout.LayoutParams) delegateWidget.flexParams;
	}

	/**
	 * @hide
	 */
	@Override
	public final void setFlexLayoutParams() {
		// The delegate's layout params are set before the base class sets its own.
		delegateWidget.setFlexLayoutParams();
		super.setFlexLayoutParams();
	}

	public final void updateFlexLayout() {
		delegateWidget.updateFlexLayout();
	}

	public final void updateLayoutBounds() {
		delegateWidget.updateLayoutBounds();
	}

	public final void clearLayoutCache() {
		delegateWidget.clearLayoutCache();
	}

	public final void refreshFlexLayout() {
		delegateWidget.refreshFlexLayout();
	}

	public final void destroy() {
		delegateWidget.destroy();
	}

	/**
	 * @hide
	 */
	public final LuaWidget attachChild(LuaWidget widget) {
		return delegateWidget.attachChild(widget);
	}

	/**
	 * Exposes the wrapped ScrollableWidget, typed as ContainerWidget.
	 */
	public final ContainerWidget getDelegate() {
		return this.delegateWidget;
	}

	@Override
	public final LuaWidget getChildWidget(String id) {
		// No child is found through the wrapper, so callers get null for any id and must check for
		// it.
		return null;
	}

	@Override
	public final ArrayList<LuaWidget> getChildWidgets() {
		// Returns null rather than an empty list, so callers iterating the result must null-check
		// first.
		return null;
	}
}
