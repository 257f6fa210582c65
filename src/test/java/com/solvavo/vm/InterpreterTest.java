/*
 * Compiles Lua source into a chunk and loads it with a BytecodeLoader that is given the Java
 * libraries and an error listener that collects each LuaError. run executes the main function and
 * returns its results. Script numbers come back as Doubles and nil as LuaNil.nil. The loader from
 * the last run is kept, so a test can fetch the chunk's global functions with getFunction and call
 * them from Java.
 */
package com.solvavo.vm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.Library;
import com.wellato.testing.LuaChunk;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lua source compiled by luac5.1, loaded by BytecodeLoader and run with runMain (the loader needs the app context). */
@RunWith(RobolectricTestRunner.class)
public class InterpreterTest {
    /**
     * Errors pile up across runs within one test, so index 0 belongs to the first failing run and
     * index 1 to the next.
     */
    private final List<LuaError> errors = new ArrayList<>();
    private BytecodeLoader loader;

    /**
     * Each call replaces loader, so getFunction always looks at the most recent chunk.
     */
    private Object[] run(String source, Library... libraries) throws Exception {
        byte[] chunk = LuaChunk.compile(source);
        loader = new BytecodeLoader(new DataInputStream(new ByteArrayInputStream(chunk)), libraries, new ErrorListener() {
            @Override
            public void onError(LuaError e) {
                errors.add(e);
            }

            @Override
            public void onFailure(int code, Throwable t) {
            }
        }, false);
        // load must come before runMain, which runs the chunk's main function and returns its
        // results.
        loader.load();
        return loader.runMain(null);
    }

    /**
     * Each such library has one method, so execute ignores the index and hands the arguments to
     * body.
     */
    private static Library library(String nameSpace, String method, java.util.function.Function<Object[], Object[]> body) {
        return new Library() {
            @Override
            public String[] getMethods() {
                return new String[] {method};
            }

            @Override
            public String getNameSpace() {
                return nameSpace;
            }

            @Override
            public Object[] execute(int index, Object[] args) {
                return body.apply(args);
            }
        };
    }

    @Test
    public void arithmeticAndConcatenation() throws Exception {
        // Concatenation binds looser than arithmetic, so a / b and 0.1 + 0.2 are worked out first.
        // The results are 7 + 2 * 3 = 13, 7 / 2 = 3.5, and floored -7 % 3 = 2. The string '10' is
        // coerced to 10, giving 15. Concatenation prints 0.3 and prints 2^53 with 14 significant
        // digits.
        Object[] r = run("local a, b = 7, 2\n"
                + "return a + b * 3, a / b, -a % 3, b ^ 10, '10' + 5, a .. '|' .. a / b .. '|' .. 0.1 + 0.2, -a, 2 ^ 53 .. ''");
        assertArrayEquals(new Object[] {13.0, 3.5, 2.0, 1024.0, 15.0, "7|3.5|0.3", -7.0, "9.007199254741e+15"}, r);
    }

    @Test
    public void tablesWithListAndHashParts() throws Exception {
        // Assigning t[4] closes the gap before [5], so #t is 5. Setting x to nil removes it, and
        // big holds 120 list entries.
        Object[] r = run("local t = {10, 20, 30, x = 'a', [5] = 50}\n"
                + "t[4] = 40; t.y = t.x .. 'b'; t.x = nil\n"
                + "local big = {" + "7,".repeat(120) + "}\n"
                + "return #t, t[5], t.y, t.x, #big, big[120]");
        assertArrayEquals(new Object[] {5.0, 50.0, "ab", LuaNil.nil, 120.0, 7.0}, r);
    }

    @Test
    public void setListPastFiveHundredElevenBlocksTakesTheBlockFromTheNextWord() throws Exception {
        // SETLIST flushes 50 values per block, so 25601 values need more than 511 blocks. At that
        // point the block number no longer fits in the instruction and is read from the next word.
        Object[] r = run("local t = {" + "1,".repeat(25600) + "2} return #t, t[25601]");
        assertArrayEquals(new Object[] {25601.0, 2.0}, r);
    }

    @Test
    public void numericAndGenericFor() throws Exception {
        // The first loop adds 10 + 7 + 4 + 1 = 22. The loop from 1 to 0 never runs, and the
        // iterator joins "1a", "2b" and "3c".
        Object[] r = run("local s = 0\n"
                + "for i = 10, 1, -3 do s = s + i end\n"
                + "for i = 1, 0 do s = s + 100 end\n"
                + "local function iter(t, i) i = i + 1 if t[i] then return i, t[i] end end\n"
                + "local acc = ''\n"
                + "for i, v in iter, {'a', 'b', 'c'}, 0 do acc = acc .. i .. v end\n"
                + "return s, acc");
        assertArrayEquals(new Object[] {22.0, "1a2b3c"}, r);
    }

    @Test
    public void closuresShareAnUpvalueAndEachLoopPassGetsItsOwn() throws Exception {
        // inc and get share one n, so get returns 2. Each pass of the loop gets its own i, so the
        // sum is 1 + 2 * 10 + 3 * 100 = 321.
        Object[] r = run("local function counter()\n"
                + "  local n = 0\n"
                + "  return function() n = n + 1 return n end, function() return n end\n"
                + "end\n"
                + "local inc, get = counter()\n"
                + "inc() inc()\n"
                + "local fs = {}\n"
                + "for i = 1, 3 do fs[i] = function() return i end end\n"
                + "return get(), fs[1]() + fs[2]() * 10 + fs[3]() * 100");
        assertArrayEquals(new Object[] {2.0, 321.0}, r);
    }

    @Test
    public void varargsAndMultipleResults() throws Exception {
        // Only the last call in a list is expanded, so count sees 1, 2, 3 and the table holds 1,
        // 1, 2, 3. Parentheses cut a call down to its first value.
        Object[] r = run("local function three() return 1, 2, 3 end\n"
                + "local function count(...) local a, b = ... return #{...}, a, b end\n"
                + "local n, a, b = count(three())\n"
                + "local t = {three(), three()}\n"
                + "function spread(x, ...) return x, ... end\n"
                + "function nothing() end\n"
                + "return n, a, b, #t, (three())");
        assertArrayEquals(new Object[] {3.0, 1.0, 2.0, 4.0, 1.0}, r);
        // A Java caller hands in Integers; the function gets numbers and keeps the extras as varargs.
        assertArrayEquals(new Object[] {1.0, 2.0, "x"}, loader.getFunction("spread").execute(new Object[] {1, 2L, "x"}));
        // A function that returns nothing gives null to its Java caller, and a null argument array
        // is accepted.
        assertNull(loader.getFunction("nothing").execute(null));
    }

    @Test
    public void recursionAndADeepTailCall() throws Exception {
        // The call fact(10) is 3628800, and 200000 tail calls must run without using up the stack.
        Object[] r = run("local function fact(n) if n <= 1 then return 1 end return n * fact(n - 1) end\n"
                + "local function loop(n, acc) if n == 0 then return acc end return loop(n - 1, acc + 1) end\n"
                + "return fact(10), loop(200000, 0)");
        assertArrayEquals(new Object[] {3628800.0, 200000.0}, r);
        // The frame stack is empty once the main function returns.
        assertTrue(ExecutionState.current.threadStack.getFrames().isEmpty());
    }

    @Test
    public void javaLibrariesWithAndWithoutNamespace() throws Exception {
        Library calc = library("calc", "add", a -> new Object[] {((Double) a[0]) + ((Double) a[1])});
        Library greet = library(null, "greet", a -> new Object[] {"hi " + a[0], 2});
        // calc is reached by its namespace and greet, having none, as a global. The null entry
        // between the libraries is accepted. greet returns the Integer 2, which becomes a number,
        // so n + 1 gives 3.0.
        Object[] r = run("local g, n = greet('lua') x = 1 return calc.add(2, 3), g, n + 1", calc, null, greet);
        assertArrayEquals(new Object[] {5.0, "hi lua", 3.0}, r);
        // x holds a number, not a function, and library functions are not returned by getFunction
        // either.
        assertNull(loader.getFunction("x"));
        assertNull(loader.getFunction("greet"));
    }

    @Test
    public void runtimeErrorsReachTheErrorListenerWithTheirCode() throws Exception {
        LuaError thrown = new LuaError(101, "Error", "bad argument");
        Library fail = library(null, "fail", a -> {
            throw thrown;
        });
        // The error stops the chunk, so run returns null. The listener gets the very LuaError
        // object that was thrown, with its code 101.
        assertNull(run("local function f() fail() end f()", fail));
        assertSame(thrown, errors.get(0));
        // Frames are unwound even when an error ends the run.
        assertTrue(ExecutionState.current.threadStack.getFrames().isEmpty());
        run("local t = nil\nreturn t.x");
        assertEquals(1000, errors.get(1).getErrorCode());
        assertTrue(errors.get(1).getErrorMessage().endsWith("test.lua:2: attempt to index a nil value"));
    }
}
