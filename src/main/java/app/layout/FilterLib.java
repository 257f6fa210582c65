/*
 * Routes script calls made on a filter instance to the matching ImageFilter method, taking the
 * first argument as the receiving filter and any later arguments as call-specific. createInstance
 * builds the native object behind a new script filter and keeps the handle it is given. execute
 * returns a one-element array only when the call produced a value, so applyFilter and
 * clearFilterData always yield null.
 */
package app.layout;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public final class FilterLib extends JSLibrary {
    private static final String[] methodNames = {
	    "applyFilter",
	    "getOutputImage",
	    "clearFilterData"
	};
    
	@Override
    public final Object createInstance(Object[] params, long p) {
        // The handle is stored on the new filter; the constructor arguments are not used.
        return new ImageFilter(p);      
    }

	@Override
	public final String[] getMethods() {
		return methodNames;
	}
	
	@Override
    public final Object[] execute(int methodIndex, Object[] params) {
		KonyApplication.getLogger().log(1, "JSFilterLib", " ENTRY  <filter object>." + methodNames[methodIndex]);
	    Object retObj = null;
	    
	    ImageFilter theFilter = null;
	    if (params != null && params.length != 0) {
	    	// A first argument that is not a filter fails this cast, while a null or empty array
	    	// leaves the filter null and ends the call below.
	    	theFilter = (ImageFilter)params[0];
	    }
	    
	    if (theFilter == null) {
	    	KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT  kony.filter." + methodNames[methodIndex] + "via invalid args where image filter is null");
	    	return null;
	    }
	    
	    switch (methodIndex) {
			case 0:
				theFilter.applyFilter(((LuaTable)params[1]).map);
	            KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT  kony.filter." + methodNames[methodIndex]);
	            break;
	            
			case 1:
				retObj = theFilter.getOutputImage();
	            KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT  kony.filter." + methodNames[methodIndex]);
	            break;
	            
			case 2:
				theFilter.clear();
	            KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT  kony.filter." + methodNames[methodIndex]);
	            break;
	    }
	    
    	if (retObj != null) {
    		return new Object[]{retObj};
        }

		return null;
	}

	@Override
    public final String getNameSpace(){
        return "kony.filter.Filter";
    }
}
