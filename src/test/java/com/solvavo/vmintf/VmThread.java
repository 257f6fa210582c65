package com.solvavo.vmintf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.wellato.testing.ProgramHandler;

import java.util.function.Supplier;

import org.junit.rules.ExternalResource;

/**
 * Puts a test's handler in place of the program's VM-thread handler (once the program has set
 * it, see ProgramHandler) and gives the program's back after the test. By default the main looper
 * plays the VM thread and hands the messages to KonyMain's VM. Also runs scripts in the JS VM and
 * waits for their callbacks.
 */
public class VmThread extends ExternalResource {
    private final Supplier<Handler> handler;
    private Handler programHandler;

    public VmThread() {
        this(() -> new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                KonyMain.getVM().handleMessage(msg);
            }
        });
    }

    public VmThread(Supplier<Handler> handler) {
        this.handler = handler;
    }

    @Override
    protected void before() throws InterruptedException {
        programHandler = ProgramHandler.await();
        KonyMain.getThreadAgent().setLooperHandler(handler.get());
    }

    @Override
    protected void after() {
        KonyMain.getThreadAgent().setLooperHandler(programHandler);
    }

    /** Runs the script, lets the main looper hand on what it posted, answers String(seen). */
    public static Object run(String source) throws Exception {
        return run(source, "String(seen)");
    }

    public static Object run(String source, String expression) throws Exception {
        exec(source);
        shadowOf(Looper.getMainLooper()).idle();
        return eval(expression);
    }

    /** Runs the script, nothing more. */
    public static void exec(String source) throws Exception {
        KonyJSVM.runScript(KonyJSVM.compileScript(source, "test.js"));
    }

    public static Object eval(String expression) throws Exception {
        return KonyJSVM.getFunction("eval").execute(new Object[] {expression})[0];
    }

    /** Lets the VM thread run what other threads post until the condition holds; answers String(done). */
    public static Object awaitDone(String condition, String failure) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(eval(condition))) {
            if (System.currentTimeMillis() > end) {
                fail("no callback came" + (failure == null ? "" : ": " + eval(failure)));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return eval("String(done)");
    }

    /** A library "test" whose one method, of the given name, answers what the supplier gives. */
    public static Library library(String method, Supplier<Object[]> answer) {
        return new Library() {
            @Override
            public String[] getMethods() {
                return new String[] {method};
            }

            @Override
            public String getNameSpace() {
                return "test";
            }

            @Override
            public Object[] execute(int index, Object[] args) {
                return answer.get();
            }
        };
    }
}
