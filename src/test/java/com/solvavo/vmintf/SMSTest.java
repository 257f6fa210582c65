/*
 * Each test starts a KonyMain activity and a JavaScript context holding SMSLib. The VmThread rule
 * moves the VM-thread handler onto the main looper, so whatever the SMS code posts runs when run()
 * idles that looper. Broadcasts are handed directly to SMSBroadcastReceiver.onReceive. Tests using
 * ShadowSmsRetriever get a listener start that succeeds; the two tests without it expect status 2.
 * Listeners and the context are cleared after each test.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.solvavo.android.KonyMain;
import com.solvavo.api.sms.SMSBroadcastReceiver;
import com.solvavo.api.sms.SMSManager;
import com.solvavo.js.api.SMSLib;
import com.solvavo.libintf.Library;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * kony.phone.retrieveSMS from a script: the listener's start, an SMS_RETRIEVED broadcast and the
 * user-consent result coming back through the Activity reach the script's callback through the
 * VM-thread handler (played here by the main looper).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms.auth.api.phone")
public class SMSTest {
    /** What Play services answer on a device that has them: the listener started. */
    @Implements(value = SmsRetriever.class, isInAndroidSdk = false)
    public static class ShadowSmsRetriever {
        @Implementation
        protected static SmsRetrieverClient getClient(Context context) {
            // Both start calls answer an already completed successful task, so the listener counts
            // as started.
            return new SmsRetrieverClient(context) {
                @Override
                public Task<Void> startSmsRetriever() {
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Void> startSmsUserConsent(String sender) {
                    return Tasks.forResult(null);
                }
            };
        }
    }

    /**
     * For each result, pushes the status code, then ":" and the OTP when the result carries an
     * SMS. The entries "1" and then "0:ABC-123" therefore read as: started, then an SMS whose OTP
     * is ABC-123.
     */
    private static final String CALLBACK = "function (r) { seen.push(r.status.code + (r.SMS ? ':' + r.SMS.OTP : '')); }";
    private ActivityController<KonyMain> controller;
    @Rule
    public final VmThread vmThread = new VmThread();

    @Before
    public void setUp() throws InterruptedException {
        KonyMain.setVm(new KonyJavaScriptVM());
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        KonyJSVM.createContext(new Library[] {new SMSLib()});
    }

    @After
    public void tearDown() {
        // SMSManager is reached through getInstance, so its listeners are cleared to keep one
        // test's registrations from receiving another test's broadcasts.
        SMSManager.getInstance().clearSMSListeners(null);
        KonyJSVM.disposeContext(null);
        controller.pause().stop().destroy();
    }

    private static Object run(String source) throws Exception {
        // Answers the entries of seen joined by spaces, for example "1 0:ABC-123".
        return VmThread.run(source, "seen.join(' ')");
    }

    private static void broadcast(String message, Intent consent) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        if (consent != null) {
            intent.putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        }
        // Delivers the intent directly with the application context, with no system broadcast
        // involved.
        new SMSBroadcastReceiver().onReceive(KonyMain.getAppContext(), intent);
    }

    @Test
    @Config(shadows = ShadowSmsRetriever.class)
    public void aRetrievedSmsGivesTheOtpOfTheRequestsPatternOrNone() throws Exception {
        // The Java literal '\\\\d' becomes '\\d' in the JS source and \d in the regular
        // expression. The pattern [A-Z]{3}-\d{3} then matches "ABC-123" in the message.
        assertEquals("1", run("var seen = []; kony.phone.retrieveSMS(" + CALLBACK + ", {OTPRegex: '[A-Z]{3}-\\\\d{3}'});"));
        broadcast("Use ABC-123 to sign in", null);
        assertEquals("1 0:ABC-123", run(""));

        run("seen = []; kony.phone.retrieveSMS(" + CALLBACK + ", {OTPRegex: '[A-Z]{3}-\\\\d{3}'});");
        broadcast("Use 123456 to sign in", null);
        // When the pattern finds nothing, r.SMS is present but has no OTP, so the callback writes
        // "0:undefined".
        assertEquals("1 0:undefined", run(""));

        run("seen = []; kony.phone.retrieveSMS(" + CALLBACK + ");");
        broadcast("123456 is your code", null);
        // With no OTPRegex given, the digits "123456" come back as the OTP.
        assertEquals("1 0:123456", run(""));
    }

    @Test
    @Config(shadows = ShadowSmsRetriever.class)
    public void theConsentResultComesBackThroughTheActivity() throws Exception {
        // Here the broadcast carries a consent intent instead of a message text. The receiver
        // starts that intent for a result from the activity.
        run("var seen = []; kony.phone.retrieveSMS(" + CALLBACK + ", {SMSListenerType: 22});");
        broadcast(null, new Intent("consent"));
        // The shadow returns the intent the activity started for result. The test then answers it
        // as the user would.
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("consent", started.getAction());

        Intent data = new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Code 4321 here");
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, data);
        // Of "Code 4321 here", only "4321" comes back as the OTP.
        assertEquals("1 0:4321", run(""));
    }

    @Test
    public void anUnsupportedListenerTypeReportsARegistrationFailure() throws Exception {
        // Type 20 fails during the call itself, so status 2 is already in seen when this first run
        // returns.
        assertEquals("2", run("var seen = []; kony.phone.retrieveSMS(" + CALLBACK + ", {SMSListenerType: 20});"));
    }

    @Test
    public void withoutPlayServicesTheStartReportsARegistrationFailure() throws Exception {
        run("var seen = []; kony.phone.retrieveSMS(" + CALLBACK + ");");
        long end = System.currentTimeMillis() + 5000;
        // The failure arrives later. Each run("") idles the main looper, and the loop polls for up
        // to 5 seconds until seen is non-empty.
        while ("".equals(run("")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("2", run(""));
    }
}
