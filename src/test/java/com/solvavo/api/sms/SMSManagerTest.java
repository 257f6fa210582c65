package com.solvavo.api.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * SMS retrieval: listeners, the SMS_RETRIEVED broadcast and the user-consent result coming back
 * through the Activity. The callbacks reach the script through the VM thread (message 1).
 */
@RunWith(RobolectricTestRunner.class)
public class SMSManagerTest {
    private final List<LuaTable> results = new ArrayList<>();
    private final Function callback = new Function() {
        @Override
        public Object[] execute(Object[] args) {
            results.add((LuaTable) args[0]);
            return null;
        }
    };
    private ActivityController<KonyMain> controller;

    /** The program's VM-thread handler, given back after the test. */
    private Handler programHandler;

    @Before
    public void setUp() {
        KonyMain.setVm(new KonyJavaScriptVM());
        programHandler = KonyMain.getHandler();
        KonyMain.getThreadAgent().setLooperHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                KonyMain.getVM().handleMessage(msg);
            }
        });
        controller = Robolectric.buildActivity(KonyMain.class).setup();
    }

    @After
    public void tearDown() {
        KonyMain.getThreadAgent().setLooperHandler(programHandler);
        SMSManager.getInstance().clearSMSListeners(null);
        SMSManager.allListeners.clear();
        controller.pause().stop().destroy();
    }

    private LuaTable last() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    private static Object code(LuaTable result) {
        return ((LuaTable) result.getTable("status")).getTable("code");
    }

    private static Object otp(LuaTable result) {
        return ((LuaTable) result.getTable("SMS")).getTable("OTP");
    }

    /** A listener whose registration succeeded (Play services, which answer that, don't run on the JVM). */
    private SMSManager.SMSRequest registered(int listenerType) {
        SMSManager.SMSRequest request = new SMSManager.SMSRequest();
        request.callback = callback;
        request.listenerType = listenerType;
        request.otpRegex = " [\\d]+ ";
        new SuccessListener(SMSManager.getInstance(), request).onSuccess(null);
        assertEquals(1, ((Number) code(last())).intValue());
        return request;
    }

    private static void broadcast(String message, Intent consent) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        if (consent != null) {
            intent.putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        }
        new SMSBroadcastReceiver().onReceive(KonyMain.getAppContext(), intent);
    }

    @Test
    public void aStartedListenerWithoutPlayServicesReportsARegistrationFailure() {
        SMSManager.getInstance().startSMSListener(new Object[] {callback});
        long end = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, ((Number) code(last())).intValue());
    }

    @Test
    public void aRetrievedSmsGivesTheOtpOfThePatternOrNoneWhenItDoesNotMatch() {
        registered(23);
        broadcast("Your code is 123456 for login", null);
        LuaTable result = last();
        assertEquals(0, ((Number) code(result)).intValue());
        assertEquals("123456", otp(result));

        registered(23);
        broadcast("Your code is abc", null);
        assertEquals(LuaNil.nil, otp(last()));
    }

    @Test
    public void theConsentResultComesBackThroughTheActivity() {
        registered(22);
        broadcast(null, new Intent("consent"));
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("consent", started.getAction());

        Intent data = new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Code 4321 here");
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, data);
        LuaTable result = last();
        assertEquals(0, ((Number) code(result)).intValue());
        assertEquals("4321", otp(result));
    }
}
