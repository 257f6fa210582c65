/*
 * Compiles a Lua script to a chunk and runs it through BytecodeLoader with two libraries: a "test"
 * library that hands out four ScrollableWidgets, and FlexContainerLib. The test checks both the
 * script's return values and the Android children of the container's ViewGroup. The ErrorListener
 * rethrows Lua errors and turns failures into AssertionError, so any script problem fails the
 * test.
 */
package com.solvavo.api;

import static com.solvavo.vmintf.VmThread.library;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import app.layout.ScrollableWidget;

import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.Library;
import com.solvavo.vm.BytecodeLoader;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.wellato.testing.LuaChunk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/** FlexContainerLib called from a Lua script (luac5.1, run by the interpreter) on flex containers. */
@RunWith(RobolectricTestRunner.class)
public class FlexContainerLibTest {

    /**
     * Each widget gets top 0dp and height 10dp, with only its id varying.
     */
    private static LuaTable props(String id) {
        LuaTable table = new LuaTable();
        table.setTable("id", id);
        table.setTable("top", "0dp");
        table.setTable("height", "10dp");
        return table;
    }

    @Test
    public void scriptAddsRemovesAndListsChildren() throws Exception {
        final ScrollableWidget[] widgets = {
            new ScrollableWidget(props("flex"), null, null), new ScrollableWidget(props("a"), null, null),
            new ScrollableWidget(props("b"), null, null), new ScrollableWidget(props("c"), null, null) };
        ViewGroup view = (ViewGroup) widgets[0].getWidget();
        // Each call returns a fresh clone of the array, which the script receives as four return
        // values.
        Library test = library("widgets", () -> widgets.clone());
        // Children go [a, b], then addat index 1 gives [a, c, b]. removeat 0 takes out a, leaving
        // [c, b], and remove b leaves [c]. So the script returns 1, true, true, matching indexes
        // read as zero-based.
        String script = "local flex, a, b, c = test.widgets()\n"
                + "FlexContainer.add(flex, a, b)\n"
                + "FlexContainer.addat(flex, c, 1)\n"
                + "local removed = FlexContainer.removeat(flex, 0)\n"
                + "FlexContainer.remove(flex, b)\n"
                + "local w = FlexContainer.widgets(flex)\n"
                + "return #w, w[1] == c, removed == a";
        BytecodeLoader loader = new BytecodeLoader(new DataInputStream(new ByteArrayInputStream(LuaChunk.compile(script))),
                new Library[] {test, new FlexContainerLib()}, new ErrorListener() {
                    @Override
                    public void onError(LuaError e) {
                        throw e;
                    }

                    @Override
                    public void onFailure(int code, Throwable t) {
                        throw new AssertionError(t);
                    }
                }, false);
        loader.load();
        Object[] result = loader.runMain(null);

        // Lua numbers come back as Double, so the count is 1.0.
        assertArrayEquals(new Object[] {1.0, Boolean.TRUE, Boolean.TRUE}, result);
        assertEquals(1, view.getChildCount());
        assertSame(widgets[3].getWidget(), view.getChildAt(0));
    }
}
