/*
 * Turns an XML string into a DOM Document and returns it wrapped as a DomNode for JavaScript.
 * parse2 builds a namespace-aware parser with external entities and DOCTYPE declarations turned
 * off where the platform parser supports those features. It then parses the string's bytes,
 * normalizes the tree from the root element and wraps the result with DomNode.wrapNode. Any
 * configuration, parse or read failure is logged with its stack trace and rethrown as LuaError
 * code 100.
 */
package app.layout;

import android.text.TextUtils;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses XML strings into DOM node trees.
 */
public final class DomParser extends KonyJSObject 
{
 static private String TAG = "DOMParser";
	    
  /** Constructs the parser object. */
  public DomParser(long hiddenLongParameter) 
  {
	// Stores hiddenLongParameter in the inherited jsObject field; the parser object holds no other
	// state.
	jsObject = hiddenLongParameter;
  }
  
  /**
   * Parses the supplied string and returns a DomNode.
   *
   * @param str The string to parse.
   * @return the wrapped document if parsed, null if the input is null or empty.
   * @throws LuaError if the input cannot be parsed.
   */
  public static DomNode parse2(String str) 
  {
	// parse the input XML string and form the XML DOM
    Document root = null;
    
    //validate the input
    if(TextUtils.isEmpty(str))
    {
        return null;
    }
    
    try
    {
	    //Initialiase a DocumentBuilderFactory
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      	// Disable external entities and DOCTYPE declarations where supported:
      	try 
      	{
      		// Each feature is set in its own try, so a parser that lacks one only logs it and the
      		// remaining features are still applied.
      		dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
      	} 
      	catch (ParserConfigurationException e) 
      	{
      		KonyApplication.getLogger().log(0,TAG,"Exception Setting Feature :: "+e.toString());
      	}
      	try 
      	{
      		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      	} 
      	catch (ParserConfigurationException e) 
      	{
      		KonyApplication.getLogger().log(0, TAG,"Exception Setting Feature ::"+ e.toString());
      	}
      	try 
      	{
      		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      	} 
      	catch (ParserConfigurationException e) 
      	{
      		KonyApplication.getLogger().log(0, TAG,"Exception Setting Feature ::"+ e.toString());
      	}
      	try 
      	{
      		// When this feature takes effect, any input containing a DOCTYPE fails in parse with a
      		// SAXException and surfaces as a LuaError.
      		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      	} 
      	catch (ParserConfigurationException e) 
      	{
      		KonyApplication.getLogger().log(0, TAG,"Exception Setting Feature ::"+ e.toString());
      	}
	    
      	dbf.setNamespaceAware(true);
      	dbf.isIgnoringElementContentWhitespace();
	    
      	DocumentBuilder db = dbf.newDocumentBuilder();
	    
	    // getBytes encodes with the platform default charset before the parser reads the bytes.
	    ByteArrayInputStream bais  = new ByteArrayInputStream(str.getBytes());
	    root = db.parse(bais);
	    // normalize merges adjacent text nodes and removes empty ones, so textContent and
	    // childNodes see one text node per run of text.
	    root.getDocumentElement().normalize();
	}
    catch(ParserConfigurationException exception) 
    {
    	KonyApplication.getLogger().log(2,TAG, Log.getStackTraceString (exception));
    	// All three failure kinds share code 100 and the same message prefix, so callers can tell
    	// them apart only by the appended exception message.
    	throw new LuaError(100, "Error", "XML Parsing Error " + exception.getMessage());
    } 
    catch(SAXException exception) 
    {
    	KonyApplication.getLogger().log(2,TAG, Log.getStackTraceString (exception));
    	throw new LuaError(100, "Error", "XML Parsing Error " + exception.getMessage());
	}
    catch(IOException exception) 
    {
    	KonyApplication.getLogger().log(2,TAG, Log.getStackTraceString (exception));
    	throw new LuaError(100, "Error", "XML Parsing Error " + exception.getMessage());
    }
    // root is non-null here, because parse either returned a document or threw an exception that
    // was rethrown above.
    DomNode doc = DomNode.wrapNode(root);
    return doc;
  }
}
