/*
 * Registers the kony.net.DOMDocument namespace with the JS runtime. It lists one method,
 * dispatches calls to it by index, and creates a DomNode whenever an object of this namespace is
 * requested, including through DomNode.wrapNode.
 */
package app.layout;

import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

/**
 * The <code>kony.net.DOMDocument</code> library.
 */
public final class DomDocumentLibrary extends JSLibrary 
{
  private static final String[] methodNames = {
  	"getElementsByTagName"
  };

  @Override
  public final String[] getMethods() {
    return methodNames;
  }

  @Override
  public final Object[] execute(int index, Object[] params) 
  {
	DomNode node = (DomNode) params[0];;
	// Index 0 is getElementsByTagName, the first entry of methodNames; params[0] is the target
	// node and params[1] the tag. A null or empty tag, or any other index, returns null.
	if(index == 0)
	{
		String tag = null;
		
		//check the input param
		tag = ((String) params[1]);
	    if( !TextUtils.isEmpty(tag) )
	    {
	    	return new Object[]{ node.getElementsByTagName2(tag) };
	    }
	    else
	    {
	    	KonyApplication.getLogger().log(0,
	        		"DOMDocumentLibrary", "element tag query is null");
	    }
	}
	return null;
  }
  
  @Override
  public final Object createInstance(Object[] params, long hiddenLongParameter) 
  {
	// params[0] is the DOM node passed to createJSObject in DomNode.wrapNode.
	return new DomNode(params[0], hiddenLongParameter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getNameSpace() {
    return "kony.net.DOMDocument";
  }
}
