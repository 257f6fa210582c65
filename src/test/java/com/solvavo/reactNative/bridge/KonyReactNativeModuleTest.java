/*
 * Checks both directions of the React Native bridge. A table that the script sends with sendResult
 * reaches the Java callback registered for its id as a WritableMap. A map that the bridge hands to
 * invokeKonyCallback reaches the script's callback as an object. Each test starts a JavaScript VM
 * context, and the After method disposes of it so the next test begins with a fresh one. The
 * VmThread rule's exec and eval run the script code.
 */
package com.solvavo.reactNative.bridge;

import static com.solvavo.vmintf.VmThread.eval;
import static com.solvavo.vmintf.VmThread.exec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.VmThread;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Tables going from the script to a React Native callback and from React Native to the script's callback. */
@RunWith(RobolectricTestRunner.class)
public class KonyReactNativeModuleTest {
    @Rule
    public final VmThread vmThread = new VmThread(() -> new Handler(Looper.getMainLooper()));

    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void aResultReachesTheReactNativeCallbackAndAMapTheScriptCallback() throws Exception {
        new KonyJavaScriptVM().initContext(null, null);
        KonyReactNativeModule module = new KonyReactNativeModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // This table is used only in the second half, where toWritable turns it into the map
        // passed from React Native.
        LuaTable table = new LuaTable();
        table.setTable("name", "a");
        table.setTable("n", Double.valueOf(2));

        // sendResult from the script goes to the callback React Native set for the id
        CompletableFuture<Object> sent = new CompletableFuture<>();
        // The future lets the test wait up to five seconds for the callback, which may fire on
        // another thread.
        module.setCallback("id1", args -> sent.complete(args[0]));
        exec("kony.reactNative.sendResult('id1', {name: 'a', n: 2});");
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("name", "a");
        // The script number 2 arrives in the map as the Double 2.0.
        expected.put("n", 2.0);
        assertEquals(expected, ((WritableMap) sent.get(5, TimeUnit.SECONDS)).toHashMap());

        // a map from React Native reaches the script's callback on the VM thread as a table
        exec("var seen; kony.reactNative.setCallback(function (id, t) { seen = id + ' ' + t.name + ' ' + t.n; });");
        // The callback for id2 is the one the script registered just above with
        // kony.reactNative.setCallback.
        module.invokeKonyCallback("id2", (WritableMap) LuaTableConverter.toWritable(table));
        // The script callback is posted, so seen is set only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The number 2 is joined into the string as "2", giving "id2 a 2".
        assertEquals("id2 a 2", eval("seen"));
    }

    @Test
    public void aResultWithANumberKeyReachesTheReactNativeCallback() throws Exception {
        new KonyJavaScriptVM().initContext(null, null);
        KonyReactNativeModule module = new KonyReactNativeModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        CompletableFuture<Object> sent = new CompletableFuture<>();
        module.setCallback("id1", args -> sent.complete(args[0]));
        // The numeric key 10 comes out as the string key "10", since map keys on the React Native
        // side are strings.
        exec("kony.reactNative.sendResult('id1', {name: 'a', 10: 'x'});");
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("name", "a");
        expected.put("10", "x");
        assertEquals(expected, ((WritableMap) sent.get(5, TimeUnit.SECONDS)).toHashMap());
    }
}
