package com.solvavo.vm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solvavo.libintf.Library;

import org.junit.Test;

public class FunctionTest {

    /**
     * No library of the tree compiles on this branch yet (each needs classes of other issues), so
     * a minimal one records what reaches its execute.
     */
    static final class RecordingLibrary implements Library {
        int index = -1;
        Object[] args;

        public String[] getMethods() {
            return new String[] {"first", "second"};
        }

        public String getNameSpace() {
            return "test";
        }

        public Object[] execute(int methodIndex, Object[] params) {
            index = methodIndex;
            args = params;
            return new Object[] {"done"};
        }
    }

    @Test
    public void libraryFunctionReachesExecuteWithItsIndexAndArguments() throws Exception {
        RecordingLibrary lib = new RecordingLibrary();
        Function f = new Function(new LibraryCall(lib, 1), false);
        Object[] args = {"x", 2.0, LuaNil.nil};

        Object[] result = f.execute(args);

        assertEquals(1, lib.index);
        assertSame(args, lib.args);
        assertArrayEquals(new Object[] {"done"}, result);
    }
}
