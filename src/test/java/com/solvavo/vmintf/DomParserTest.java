/*
 * Binds the DOM parser and document libraries, parses XML strings in script, builds a summary in
 * the global seen and reads it back through the eval function. Text that is no well-formed XML
 * must raise LuaError 100.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvavo.js.api.DomParserLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import app.layout.DomDocumentLibrary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** kony.net.DOMParser and the kony.net.DOMDocument nodes it gives, from a JavaScript app. */
@RunWith(RobolectricTestRunner.class)
public class DomParserTest {

    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void theDocumentIsWalkedByTagAndTextThatIsNoXmlRaisesError100() throws Exception {
        KonyJSVM.createContext(new Library[] {new DomParserLib(), new DomDocumentLibrary()});
        exec("var doc = new kony.net.DOMParser().parse('<list><item id=\"a\">one</item><item>two</item></list>');"
                + " var items = doc.getElementsByTagName('item');"
                + " var seen = doc.documentElement.nodeName + ' ' + items.length + ' ' + items[1].textContent;");
        // The root is list, there are two items, and items[1] is the second item, "two".
        assertEquals("list 2 two", KonyJSVM.getFunction("eval").execute(new Object[] {"seen"})[0]);
        try {
            // The root element is never closed, so the text is not well-formed XML.
            exec("new kony.net.DOMParser().parse('<list>');");
            fail("parsed");
        } catch (LuaError e) {
            assertEquals(100, e.getErrorCode());
        }
    }

    @Test
    public void elementNavigationSkipsTheIndentation() throws Exception {
        KonyJSVM.createContext(new Library[] {new DomParserLib(), new DomDocumentLibrary()});
        // The Java "\\n" becomes the script escape \n, so the XML gets real newlines and
        // indentation as text nodes between the elements, which firstElementChild and
        // nextElementSibling must skip.
        exec("var root = new kony.net.DOMParser().parse('<list>\\n  <item>one</item>\\n  <item>two</item>\\n</list>').documentElement;"
                + " var first = root.firstElementChild;"
                + " var seen = first.nodeName + ' ' + first.textContent + ' ' + first.nextElementSibling.textContent;");
        assertEquals("item one two", KonyJSVM.getFunction("eval").execute(new Object[] {"seen"})[0]);
    }
}
