/*
 * Exposes a W3C DOM node to JavaScript as a kony.net.DOMDocument object so scripts can walk a
 * parsed XML tree. wrapNode asks the JS VM for an object of that namespace, which
 * DomDocumentLibrary.createInstance builds by calling this constructor, so every node returned to
 * scripts goes through the same path. getTable answers property reads by name with strings,
 * wrapped nodes or LuaTables of wrapped nodes. getElementsByTagName2 backs the library's only
 * method. A null node becomes a null value and is logged with a stack trace.
 */
package app.layout;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DOM node exposed to JavaScript as kony.net.DOMDocument.
 */
public final class DomNode extends KonyJSObject 
{
  private Node node = null;
  
  /**
   * Wraps the given DOM node in a JavaScript object.
   * @param node The node to wrap.
   * @return The wrapped node, or null if node is null.
   */
  public static DomNode wrapNode(Object node) 
  {
	  DomNode domNode = null;
	  
	  if(node != null)
	  {
		  // The cast holds because createInstance for this namespace returns a DomNode.
		  domNode = (DomNode) KonyJSVM.createJSObject("kony.net.DOMDocument", new Object[]{node});
	  }
	  else
	  {
		  // A fresh Exception is created only to log the caller's stack trace at level 2; nothing
		  // is thrown.
		  Exception e = null;
		  e = new Exception();
		  KonyApplication.getLogger().log(2, "DOMDocument", Log.getStackTraceString(e));
	  }
	  
	  return domNode;
  }

  /** Constructs the JavaScript object for the given node. */
  public DomNode( Object node,long hiddenLongParameter) 
  {
	  // Any argument that is not a Node fails here with ClassCastException. hiddenLongParameter is
	  // kept in the inherited jsObject field.
	  this.node = (Node) node;
	  jsObject = hiddenLongParameter;
  }

  /** Root element of the document, or null if this node is not a document. */
  private DomNode getDocumentElement2() 
  {
	DomNode element = null;
	try
	{
    	// Nodes that are not documents give null without logging.
    	if(node instanceof Document)
    	{
    		element = wrapNode(((Document) node).getDocumentElement());
    	}
	}
	catch(Exception e)
	{
		KonyApplication.getLogger().log(2, "DOMDocument", Log.getStackTraceString(e));
	}
	
	return element;
  }

  /**
   * Returns a table of all descendant elements with the given tag name, in document order.
   */
  final LuaTable getElementsByTagName2(String tagname) {
	NodeList nl = null;
	// Other node kinds leave nl null and yield an empty table.
	if(node instanceof Document)
	{
		nl = ((Document) node).getElementsByTagName(tagname);
	}
	else if(node instanceof Element)
	{
		nl = ((Element) node).getElementsByTagName(tagname);
	}
	
	LuaTable lt = new LuaTable();
	
	if(nl != null)
	{
		int len = nl.getLength();
		for(int i = 0; i < len; i++)
		{
			Node subNode = nl.item(i);
			lt.add(wrapNode(subNode));
		}
	}
    return lt;
  }

  /** Returns n or the first following sibling that is an element, or null if there is none. */
  private static Node skipToElement(Node n) {
    while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
      n = n.getNextSibling();
    }
    return n;
  }

  @Override
  public final Object getTable(Object hiddenLongParameter) {
    // Interning lets the key be compared to string literals with ==, which works because literals
    // are interned too. Unknown keys return null.
    String key = ((String) hiddenLongParameter).intern();
    if (key == "nodeName") {
      return node.getNodeName();
    }
    if (key == "documentElement") {
      return getDocumentElement2();
    }
    if (key == "textContent") {
      return node.getTextContent();
    }
    // Text, comment and other non-element nodes are skipped so only elements are returned;
    // a null at the end of the list is logged by wrapNode.
    if (key == "firstElementChild") {
    	return wrapNode(skipToElement(node.getFirstChild()));
    }
    if (key == "nextElementSibling") {
    	return wrapNode(skipToElement(node.getNextSibling()));
    }
    if (key == "parentNode") {
    	return wrapNode(node.getParentNode());
    }
    if (key == "childNodes") {
    	LuaTable lt = new LuaTable();
    	NodeList nl = node.getChildNodes();
    	if(nl != null)
    	{
    		int len = nl.getLength();
    		for(int i = 0; i < len; i++)
    		{
    			Node subNode = nl.item(i);
    			lt.add(wrapNode(subNode));
    		}
    	}
    	
	    return lt;
	}
    if (key == "attributes") {
    	LuaTable lt = new LuaTable();
    	NamedNodeMap nl = null;
    	if(node instanceof Document)
    	{
    		// For a document, the root element's attributes are listed. Each attribute is stored
    		// in the table under its name with its string value.
    		Element el = ((Document) node).getDocumentElement();
    		nl = el.getAttributes();
    	}
    	else if(node instanceof Element)
    	{
    		nl = node.getAttributes();
    	}
    	
    	if(nl != null)
    	{
    		int len = nl.getLength();
    		for(int i = 0; i < len; i++)
    		{
    			Attr attr = (Attr) nl.item(i);
    			lt.setTable(attr.getName(), attr.getValue());
    		}
    	}
    	return lt;
	}
    return null;
  }

}
