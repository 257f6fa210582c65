/*
 * Exposes one script-callable method under its namespace, which builds a new filter object in the
 * script VM from the caller's arguments and returns it in a one-element array, or null when
 * nothing was created.
 */
package app.layout;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJSVM;

public final class FilterFactoryLib implements Library {
    private String[] methodNames = {"createFilter"};
    
	@Override
	public final String[] getMethods() {
		return methodNames;
	}
	
	@Override
    public final Object[] execute(int methodIndex, Object[] params) {
		KonyApplication.getLogger().log(1, "JSFilterFactoryLib", " ENTRY  kony.filter." + methodNames[methodIndex]);
	    Object retObj = null;
	    
	    switch (methodIndex) {
			case 0:
                // The caller's arguments are passed unchanged to the filter type's script-side
                // constructor.
                retObj = KonyJSVM.createJSObject("kony.filter.Filter", params);
                KonyApplication.getLogger().log(1, "JSFilterFactoryLib", " EXIT  kony.filter." + methodNames[methodIndex]);
                break;			
	    }
	    
    	if (retObj != null) {
    		return new Object[]{retObj};
        }

		return null;
	}

	@Override    
    public final String getNameSpace(){
        return "kony.filter";
    }

}
