package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvavo.js.api.WearableLibraryBridge;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** kony.wearable from a script: the bridge refuses a message without a path before any send. */
@RunWith(RobolectricTestRunner.class)
public class WearableTest {
    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void aMessageWithoutAPathIsRefused() throws Exception {
        KonyJSVM.createContext(new Library[] {new WearableLibraryBridge()});
        try {
            KonyJSVM.runScript(KonyJSVM.compileScript("kony.wearable.sendMessage(null, 'hi', function (s) {});", "test.js"));
            fail("sent without a path");
        } catch (LuaError e) {
            assertEquals(101, e.getErrorCode());
            // a JS null reaches the bridge as JSNull, which it refuses as a path of the wrong type
            assertEquals("Invalid type of argument passed to path parameter of kony.wearable.sendMessage()", e.getErrorMessage());
        }
    }
}
