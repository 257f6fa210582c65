/*
 * Binds every library of LibraryRegistry into a JavaScript context and into a Lua BytecodeLoader
 * built over an empty byte stream. It then looks up each method name of each library in both VMs
 * without calling it. The Lua globals are read by reflection from the loader's private field.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.BytecodeLoader;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Every library of LibraryRegistry is bound in both VMs: each method under its namespace (or as a
 * global) is a function a script reaches. Nothing is called.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistryTest {
    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void everyRegisteredMethodIsReachableInBothVMs() throws Exception {
        // Sets up the JavaScript context that the eval function used below reads. The @After
        // method disposes of it.
        new KonyJavaScriptVM().initContext(null, null);
        // The loader gets no bytecode, so the test depends only on what the constructor binds into
        // its globals.
        BytecodeLoader lua = new BytecodeLoader(new DataInputStream(new ByteArrayInputStream(new byte[0])),
                LibraryRegistry.getLibraries(), null, false);
        // the table the Lua interpreter's GETGLOBAL reads
        Field field = BytecodeLoader.class.getDeclaredField("globals");
        field.setAccessible(true);
        Map<?, ?> luaGlobals = (Map<?, ?>) field.get(lua);
        Function eval = KonyJSVM.getFunction("eval");
        int bound = 0;
        for (Library library : LibraryRegistry.getLibraries()) {
            if (library == null) {
                continue;
            }
            String ns = library.getNameSpace();
            // A null or empty namespace means the method is looked up as a global. In JS that is
            // this['name']; in Lua it is a top-level entry of the globals table.
            boolean global = ns == null || ns.isEmpty();
            for (String method : library.getMethods()) {
                String where = library.getClass().getSimpleName() + " " + ns + " " + method;
                String path = (global ? "this" : ns) + "['" + method + "']";
                // typeof gives "undefined" for a missing binding instead of throwing, so the
                // assertion message names the library, namespace and method.
                Object type = eval.execute(new Object[] {"typeof " + path})[0];
                assertTrue(where + " in JS: " + type, "function".equals(type) || "object".equals(type));
                Object value = global ? luaGlobals.get(method) : ((LuaTable) luaGlobals.get(ns)).getTable(method);
                assertTrue(where + " in Lua: " + value, value instanceof Function || value instanceof LuaTable);
                bound++;
            }
        }
        // Guards against an empty registry letting the loop pass without checking anything.
        assertTrue(bound > 0);
    }
}
