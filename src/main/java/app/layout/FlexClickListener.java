/*
 * Handles a click on a scrollable container by reporting the touch and looking up its click
 * handler. When a handler exists, it optionally gives haptic feedback and sends a message with
 * what 1 and the handler function as obj. The message carries the container under "key0" and, when
 * the container has a data source, its data table under "key1".
 */
package app.layout;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class FlexClickListener implements View.OnClickListener{
	private ScrollableWidget container;
	
	FlexClickListener(ScrollableWidget widget) {
		this.container = widget;
	}

	@Override
	public final void onClick(View v) {
    	this.container.reportUIEvent("Touch", "FlexContainer_onClick");
        LuaTable dataTable;
        if (this.container.dataSource != null) {
        	// The table is looked up under the container's dataKey; without a data source it stays
        	// null and "key1" is left out of the bundle.
        	dataTable = this.container.dataSource.buildTable(this.container.dataKey, true);
        } else {
        	dataTable = null;
        }
        Object eventHandler = this.container.fetchEventHandler(ScrollableWidget.clickHandlerKey);
        // A nil handler means nothing is registered for clicks, so no feedback or message follows.
        if (eventHandler != LuaNil.nil) {
        	if(this.container.enableHapticFeedback) {
        		if(this.container.hapticView != null)
        			this.container.hapticView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        	}
        	// The handler is not called here; it travels as the message's obj, with what set to 1,
        	// to whatever receives the message.
        	Message message = Message.obtain();
        	message.what = 1;
        	message.obj = (Function) eventHandler;
        	Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", this.container);
            if(dataTable!=null)
            	bundle.putSerializable("key1", dataTable);
            message.setData(bundle);
        	KonyMain.getHandler().sendMessage(message);
        }

    }

}
