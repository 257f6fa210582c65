/*
 * Exercises the static KonyJSVM bridge directly: each test creates a context from Library objects,
 * runs script with VmThread.exec or getFunction, and reads the results back as Java objects. The
 * two nested libraries record or build whatever the engine hands them, so the tests can check how
 * JS values cross over: numbers arrive as Double, arrays and objects as LuaTable, null inside a
 * table as JSNull.jsNull, and script-made objects as KonyJSObject subclasses. dispose clears the
 * context after each test.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KonyJSVMTest {

    /** kony.test.repeat(callback, table): calls callback with the table's "n" doubled. */
    static final class CallbackLibrary implements Library {
        /**
         * Raw parameters of the last call, kept so a test can inspect how the engine converted its
         * arguments.
         */
        Object[] args;
        /**
         * What the script callback returned: n 21 is doubled to 42, the callback adds 1, so index
         * 0 holds 43.0.
         */
        Object[] callbackResult;

        public String[] getMethods() {
            return new String[] {"repeat"};
        }

        public String getNameSpace() {
            return "kony.test";
        }

        public Object[] execute(int methodIndex, Object[] params) {
            args = params;
            // Parameter 1 must be a LuaTable holding a numeric n, and parameter 0 must be a
            // Function.
            LuaTable table = (LuaTable) params[1];
            try {
                // Table numbers arrive as Double, so the unboxing works; the callback gets the
                // doubled value and the table itself.
                callbackResult = ((Function) params[0]).execute(new Object[] {((Double) table.getTable("n")) * 2, table});
            } catch (Exception e) {
                // Every failure is wrapped here, including the ClassCastException raised when the
                // script passes null instead of a function; the third test expects to find it as
                // the cause.
                throw new RuntimeException(e);
            }
            return new Object[] {"done"};
        }
    }

    static final class Thing extends KonyJSObject {
        /**
         * The first constructor argument given to createInstance, or null; describe prints it.
         */
        final Object label;

        Thing(Object label) {
            this.label = label;
        }
    }

    /** kony.things.Thing: instances made by createInstance, with one method, describe. */
    static final class ThingLib extends JSLibrary {
        public String[] getMethods() {
            return new String[] {"describe"};
        }

        public String getNameSpace() {
            return "kony.things";
        }

        public Object[] execute(int methodIndex, Object[] params) {
            Thing thing = (Thing) params[0];
            // params[0] is the instance the method was called on and params[1] its first script
            // argument; size is read from the object's own properties, so a script-set 3 prints as
            // 3.0.
            return new Object[] {thing.label + ":" + thing.getTable("size") + ":" + params[1]};
        }

        public Object createInstance(Object[] args, long handle) {
            // Used both by createJSObject and by new kony.things.Thing in script; the handle is
            // ignored.
            return new Thing(args.length > 0 ? args[0] : null);
        }
    }

    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void scriptCallsALibraryThatCallsTheScriptBack() throws Exception {
        CallbackLibrary library = new CallbackLibrary();
        // Namespace kony.test and method repeat become callable from script once the context is
        // created.
        KonyJSVM.createContext(new Library[] {library});
        exec("var seen; var r = kony.test.repeat(function (v, t) { seen = [v, t.list[1], t.none]; return v + 1; },"
                + " {n: 21, list: ['a', 'b'], none: null});");

        assertEquals(Double.valueOf(43), library.callbackResult[0]);
        LuaTable table = (LuaTable) library.args[1];
        // A JS array becomes a LuaTable whose list is zero-based here, so index 1 holds 'b'.
        assertEquals("b", ((LuaTable) table.getTable("list")).list.get(1));
        assertSame(JSNull.jsNull, table.getTable("none"));
        // eval is fetched as a global function, which lets the test read script variables from
        // Java.
        LuaTable seen = (LuaTable) KonyJSVM.getFunction("eval").execute(new Object[] {"seen"})[0];
        assertEquals(Double.valueOf(42), seen.list.get(0));
        assertEquals("b", seen.list.get(1));
        assertEquals("done", KonyJSVM.getFunction("eval").execute(new Object[] {"r"})[0]);
    }

    @Test
    public void jsLibraryObjectsComeFromCreateJSObjectAndFromNew() throws Exception {
        KonyJSVM.createContext(new Library[] {new ThingLib()});
        // An object created from Java already has a non-zero native handle.
        KonyJSObject made = KonyJSVM.createJSObject("kony.things.Thing", new Object[] {"java"});
        assertTrue(made.getJSObject() != 0L);
        exec("function use(t) { t.size = 3; var n = new kony.things.Thing('js'); n.size = 1;"
                + " return t.describe('x') + ' ' + n.describe(t.size); }");

        Object[] result = KonyJSVM.getFunction("use").execute(new Object[] {made});
        // made has label java, size 3 and argument 'x', giving java:3.0:x; n has label js, size 1
        // and argument t.size 3, giving js:1.0:3.0.
        assertEquals("java:3.0:x js:1.0:3.0", result[0]);
        // A property set in script can be read from Java through the object's handle.
        assertEquals(Double.valueOf(3), KonyJSVM.getModelProperty(made.getJSObject(), "size"));
    }

    @Test
    public void aLibraryErrorCanBeCaughtByTheScriptAndOtherwiseLeavesAsThrown() throws Exception {
        KonyJSVM.createContext(new Library[] {new CallbackLibrary()});
        // Inside a script try, the library's exception becomes an error the script can catch.
        exec("var caught = false; try { kony.test.repeat(null, {n: 1}); } catch (e) { caught = true; }");
        assertEquals(Boolean.TRUE, KonyJSVM.getFunction("eval").execute(new Object[] {"caught"})[0]);
        try {
            exec("kony.test.repeat(null, {n: 1});");
            fail("no error");
        } catch (RuntimeException e) {
            // the library's own exception (around the bad cast), not the engine's wrapper
            assertEquals(ClassCastException.class, e.getCause().getClass());
        }
    }

    @Test
    public void parsedJsonIsReadThroughItsHandleAndBadJsonGivesNone() {
        KonyJSVM.createContext(new Library[0]);
        // parseJson returns a handle, not a value, and properties are read through
        // getModelProperty; bad JSON gives handle 0.
        long handle = KonyJSVM.parseJson("{\"a\": [1, 2]}");
        assertEquals(Double.valueOf(2), ((LuaTable) KonyJSVM.getModelProperty(handle, "a")).list.get(1));
        assertEquals(0L, KonyJSVM.parseJson("{bad"));
    }

    @Test
    public void aSyntaxErrorIsACompileErrorWithItsLine() {
        KonyJSVM.createContext(new Library[0]);
        try {
            // The syntax error sits on the second line, so the message must name app.js:2.
            KonyJSVM.compileScript("var ok = 1;\nvar broken = ;", "app.js");
            fail("compiled");
        } catch (KonyJSException e) {
            assertNotNull(e.getMessage());
            assertTrue(e.getMessage(), e.getMessage().contains("app.js:2"));
        }
    }
}
