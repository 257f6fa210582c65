package com.solvavo.reactNative.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.solvavo.js.api.ReactNativeLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    @Test
    public void aResultReachesTheReactNativeCallbackAndAMapTheScriptCallback() throws Exception {
        KonyReactNativeModule module = new KonyReactNativeModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        LuaTable table = new LuaTable();
        table.setTable("name", "a");
        table.setTable("n", Double.valueOf(2));

        // sendResult from the script goes to the callback React Native set for the id
        CompletableFuture<Object> sent = new CompletableFuture<>();
        module.setCallback("id1", args -> sent.complete(args[0]));
        new ReactNativeLib().execute(1, new Object[] {"id1", table});
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("name", "a");
        expected.put("n", 2.0);
        assertEquals(expected, ((WritableMap) sent.get(5, TimeUnit.SECONDS)).toHashMap());

        // a map from React Native reaches the script's callback on the VM thread as a table
        final Object[][] received = new Object[1][];
        new ReactNativeLib().execute(0, new Object[] {new Function() {
            @Override
            public Object[] execute(Object[] args) {
                received[0] = args;
                return null;
            }
        }});
        module.invokeKonyCallback("id2", (WritableMap) LuaTableConverter.toWritable(table));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("id2", received[0][0]);
        assertEquals(table.map, ((LuaTable) received[0][1]).map);
    }
}
