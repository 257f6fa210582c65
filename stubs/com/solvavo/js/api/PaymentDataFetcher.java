/*
 * Stand-in for the payment service behind kony.payment (a platform billing service that is not
 * rebuilt): the members PaymentLib calls. It always answers that payment can't be made: the
 * handler of checkCanMakePayment gets false, the completion handler of requestPaymentData gets
 * false and a message. Both are called at once, on the caller's (the VM) thread.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

public final class PaymentDataFetcher {
    static final String NOT_AVAILABLE = "Payment is not available";
    private static PaymentDataFetcher instance;

    public PaymentDataFetcher() {
    }

    public static synchronized PaymentDataFetcher getInstance() {
        if (instance == null) {
            instance = new PaymentDataFetcher();
        }
        return instance;
    }

    public void checkCanMakePayment(Function handler, LuaTable payment) {
        answer(handler, new Object[]{Boolean.FALSE});
    }

    public void requestPaymentData(Object completionHandler, Object payment, Object options) {
        if (completionHandler instanceof Function) {
            answer((Function) completionHandler, new Object[]{Boolean.FALSE, NOT_AVAILABLE});
        }
    }

    private static void answer(Function handler, Object[] args) {
        try {
            handler.execute(args);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "PaymentDataFetcher", "payment handler failed: " + e);
        }
    }
}
