/*
 * Runs a script against a JavaScript context that holds only PaymentLib. It then reads back,
 * through the VM's eval function, the string that the payment callback stored in a global. The
 * context is disposed after each test.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;

import com.solvavo.js.api.PaymentLib;
import com.solvavo.libintf.Library;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** kony payment from a JavaScript app: the billing stand-in answers that payment can't be made. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void paymentReportsThatItCannotPay() throws Exception {
        KonyJSVM.createContext(new Library[] {new PaymentLib()});
        KonyJSVM.runScript(KonyJSVM.compileScript(
                "var answer = 'none'; payment.canWeMakePayment(function(can) { answer = String(can); }, {});", "test.js"));
        // The global starts as 'none', so a callback that never ran shows up as "none" rather than
        // "false".
        assertEquals("false", KonyJSVM.getFunction("eval").execute(new Object[] {"answer"})[0]);
    }
}
