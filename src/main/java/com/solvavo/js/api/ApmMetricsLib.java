/*
 * Binds script-side APM metrics calls to native code. createInstance wraps the creation arguments
 * in an ApmMetricsService tied to the given JS object id. execute checks each call's arguments by
 * method index, then passes the whole argument array to ApmMetricsDispatcher.dispatch. Argument
 * checks start at index 1, so index 0 is never inspected here. Too few arguments raise LuaError
 * 100 and wrong types raise 101, both before anything is dispatched.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.apm.ApmMetricsDispatcher;
import com.solvavo.apm.ApmMetricsService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ApmMetricsLib extends JSLibrary {
	/**
	 * Each name's position matches the case comment with that index in execute, so reordering this
	 * array changes which checks and dispatcher code a call gets.
	 */
	private static String[] methodNames = {"setSessionId","setUserId","setEventConfig","sendEvent","setFlowTag",
			"clearFlowTag","getFlowTag","reportError","reportHandledException","setEventTracking",
			"getEventTracking","flushEvents","sendCustomMetrics","setBatchSize"};

	public ApmMetricsLib() {

	}

	@Override
	public Object createInstance(Object[] eventArgs, long jsObjId) {
		KonyJSObject apmMetricsObj;
		try {

			// Any exception here is logged and rethrown as LuaError 103 with the same message.
			apmMetricsObj = new ApmMetricsService(eventArgs);
			long jsObjPtr = jsObjId;
			apmMetricsObj.setJSObject(jsObjPtr);

		} catch (Exception exp) {
			KonyApplication.getLogger().log(0,
					"JSAPMMetricsLib", "Exception while creating KonyAPMMetricsService object : "
							+ exp.getMessage());
			throw new LuaError(103,"Error",exp.getMessage());

		}
		return apmMetricsObj;
	}

	/**
	 * Only getFlowTag and getEventTracking return a one-element array; every other index,
	 * including unknown ones, returns null. Dispatcher codes mostly equal the method index, except
	 * clearFlowTag (6), getFlowTag (5) and setBatchSize (16).
	 */
	@Override
	public Object[] execute(int methodId, Object[] eventargs) {

		switch(methodId){

		case 0: // setSessionId
			ApmMetricsDispatcher.dispatch(0, eventargs);
			break;
			
		case 1: // setUserId
			if (eventargs.length < 2)
				throw new LuaError(100, "Error", "Invalid number of arguments to setUserId()");
			if(!(eventargs[1] instanceof String))
				throw new LuaError(101, "Error", "Invalid type of parameters to setUserId()");
			ApmMetricsDispatcher.dispatch(1, eventargs);

			break;


		case 2: // setEventConfig
			if (eventargs.length < 2)
				throw new LuaError(100, "Error", "Invalid number of arguments to setEventConfig()");
			if(!(eventargs[1] instanceof String))
				throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
			// The mode is matched ignoring case, so "instant" or "BUFFER" pass while "Batch" fails
			// with 101. The two optional trailing values must be Double only when present, so a
			// call such as [x, "Buffer", 20.0] is accepted.
			if((!(((String)eventargs[1]).equalsIgnoreCase("Buffer"))) && !(((String)eventargs[1]).equalsIgnoreCase("Instant")))
				throw new LuaError(101, "Error", "Invalid reportingMode for setEventConfig(). Should be Buffer or Instant.");
			if((eventargs.length > 2) && !(eventargs[2]  instanceof Double))
				throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
			if((eventargs.length > 3 ) && !(eventargs[3]  instanceof Double))
				throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");

			
			ApmMetricsDispatcher.dispatch(2, eventargs);

			break;


		case 3: // sendEvent
			if (eventargs.length < 2)
				throw new LuaError(100, "Error", "Invalid number of arguments to sendEvent()");
			// nil is rejected first, so toString is never called on it; any other value is turned
			// into text and checked by ApmMetricsService.isValidEventType.
			if(eventargs[1] == LuaNil.nil || !ApmMetricsService.isValidEventType(eventargs[1].toString()))
				throw new LuaError(101, "Error", "Invalid eventType to sendEvent()");
			ApmMetricsDispatcher.dispatch(3, eventargs);

			break;

		case 4: // setFlowTag
			if (eventargs.length < 2)
				throw new LuaError(100, "Error", "Invalid number of arguments to setFlowTag()");
			if(!(eventargs[1] instanceof String))
				throw new LuaError(101, "Error", "Invalid type of parameters to setFlowTag()");
			ApmMetricsDispatcher.dispatch(4, eventargs);

			break;

		case 5: // clearFlowTag
			ApmMetricsDispatcher.dispatch(6, eventargs);

			break;


		case 6: // getFlowTag
			return new Object[]{ApmMetricsDispatcher.dispatch(5, eventargs)};

		case 7: // reportError
			// Only the count is checked: at least five entries, with no type checks;
			// reportHandledException below applies the same single rule.
			if (eventargs.length < 5)
				throw new LuaError(100, "Error", "Invalid number of arguments to reportError()");
			
			ApmMetricsDispatcher.dispatch(7, eventargs);

			break;
			
		case 8: // reportHandledException
			if (eventargs.length < 5)
				throw new LuaError(100, "Error", "Invalid number of arguments to reportHandledException()");

			ApmMetricsDispatcher.dispatch(8, eventargs);

			break;
			
		case 9: // setEventTracking
			if (eventargs.length < 2)
				throw new LuaError(100, "Error", "Invalid number of arguments to setEventTracking()");
			// nil is accepted as well as a table.
			if(!(eventargs[1] == LuaNil.nil || eventargs[1]  instanceof LuaTable))
				throw new LuaError(101, "Error", "Invalid type of parameters to setEventTracking()");
			
			
			ApmMetricsDispatcher.dispatch(9, eventargs);

			break;
		
		case 10: // getEventTracking
			return new Object[]{ApmMetricsDispatcher.dispatch(10, eventargs)};
			
			
		case 11: // flushEvents
			ApmMetricsDispatcher.dispatch(11, eventargs);
			
			break;
			
		case 12: // sendCustomMetrics
			if (eventargs.length < 3)
				throw new LuaError(100, "Error", "Invalid number of arguments to sendCustomMetrics()");

			if(!(eventargs[1]  instanceof String && eventargs[2]  instanceof LuaTable))
				throw new LuaError(101, "Error", "Invalid type of parameters to sendCustomMetrics()");

			ApmMetricsDispatcher.dispatch(12, eventargs);
			break;
			
		case 13: // setBatchSize
			if (eventargs.length < 2)
				throw new LuaError(100, "Error", "Invalid number of arguments to setBatchSize()");
			if(!(eventargs[1] instanceof Double))
				throw new LuaError(101, "Error", "Invalid type of parameters to setBatchSize()");
			// The value is checked as a Double, then sent under dispatcher code 16 rather than 13.
			ApmMetricsDispatcher.dispatch(16, eventargs);
			break;

		}

		return null;


	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}
}
