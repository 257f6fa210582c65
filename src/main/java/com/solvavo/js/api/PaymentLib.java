/*
 * Handles the script payment namespace with two calls: one checks whether a payment can be made,
 * and the other requests payment data. Both hand the work to PaymentDataFetcher. Argument errors
 * log an exit line first, then raise LuaError code 100 for a wrong count, or code 101 when the
 * check call gets no Function.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class PaymentLib implements Library {
    private static String[] methodNames = { "canWeMakePayment", "getPaymentData" // 1
    };

    @Override
    public Object[] execute(int methodIndex, Object param[]) {
        // The name is read by index, so an id other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException here.
        KonyApplication.getLogger().log(1, "JSPaymentsLib", " ENTER  kony.payment." + methodNames[methodIndex]);
        switch (methodIndex) {
        case 0:
            if ((param == null) || !(param.length > 0)) {
                KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment." + methodNames[methodIndex] + " via invalid no of args");
                throw new LuaError(100, "Error", "Invalid number of arguments to " + methodNames[methodIndex] + "()");
            }
            // The first argument must be a callback Function. An optional second argument is kept
            // only if it is a table, so passing a string there sends null.
            if (param.length > 0 && param[0] instanceof com.solvavo.vm.Function) {
                Function handler = (Function) param[0];
                LuaTable paymentObject = (param.length > 1)?(param[1] instanceof LuaTable)?(LuaTable)param[1]:null:null;
                
                // Each check builds a fresh fetcher, while getPaymentData uses the shared instance
                // from getInstance.
                PaymentDataFetcher dataFetcher = new PaymentDataFetcher();
                dataFetcher.checkCanMakePayment(handler,paymentObject);
                KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment." + methodNames[methodIndex] + " ");
            }
            else {
                KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment." + methodNames[methodIndex] + " via invalid args expected funcation input");
                throw new LuaError(101, "Error", "Invalid type of arguments to " + methodNames[methodIndex] + "()");
            }
            break;
        case 1:
            // Without an activity context the call returns null silently, before the arguments are
            // checked, so even a missing argument does not throw in that case.
            if (KonyMain.getActivityContext() == null) {
                KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment." + methodNames[methodIndex] + " via konyactivity is null");
                return null;
            }
            // At least the handler and the payment object are needed. The options object at
            // position 2 is optional and is null when absent.
            if (param == null || param.length < 2) {
                KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment." + methodNames[methodIndex] + " via invalid no of args ");
                throw new LuaError(100, "Error", "Invalid number of arguments to " + methodNames[methodIndex] + "()");
            }
            Object competionHanler = (param.length > 0)?param[0]:null;
            Object paymentObject = (param.length > 1)?param[1]:null;
            Object optionsObject = (param.length > 2)?param[2]:null;
            
            
            PaymentDataFetcher dataFetcher = PaymentDataFetcher.getInstance();
            dataFetcher.requestPaymentData(competionHanler,paymentObject,optionsObject);
            KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment." + methodNames[methodIndex] + " ");
        default:
        }
        
        return null;
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "payment";
    }
}
