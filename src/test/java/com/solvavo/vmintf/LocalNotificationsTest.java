/*
 * Runs kony.localnotifications and kony.notificationsettings scripts and checks the Android side
 * under Robolectric: the scheduled AlarmManager alarms, the NotificationManager's notifications,
 * and the rows in LocalNotificationDatabase. As the asserts show, VmThread.run returns the script
 * global seen as a string, so each script stores its answer there. setUp creates a context with
 * just the two libraries and gives KonyMain a JS VM for callbacks to run on; the vmThread rule
 * supplies the thread that scripts run on. CREATE is a template that fills in an id and schedules
 * the notification in category answer at a fixed date.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.LocalNotificationLib;
import com.solvavo.js.api.NotificationSettingsLib;
import com.solvavo.libintf.Library;
import com.solvavo.notification.KonyLocalNotificationBroadcastReceiver;
import com.solvavo.notification.LocalNotificationDatabase;
import com.solvavo.vm.LuaError;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * kony.localnotifications and kony.notificationsettings from a script: alarms through Robolectric's
 * AlarmManager, the receiver fired with the alarm's intent, callbacks through KonyMain's VM-thread
 * handler (the main looper plays the VM thread here).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    /**
     * The application context is both the receiver's context and the source of the shadowed system
     * services.
     */
    private final Application app = (Application) KonyApplication.getAppContext();
    /**
     * Shadow of the platform alarm service, inspected for the alarms that create schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Rule
    public final VmThread vmThread = new VmThread();

    @Before
    public void setUp() throws InterruptedException {
        KonyJSVM.createContext(new Library[] {new LocalNotificationLib(), new NotificationSettingsLib()});
        KonyMain.setVm(new KonyJavaScriptVM());
    }

    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    /**
     * The date string is parsed with the given format pattern; the first test compares against the
     * same parse in local time.
     */
    private static final String CREATE = "kony.localnotifications.create({id: '%s', title: 'Hello', message: 'Time to go',"
            + " categoryId: 'answer', dateTime: {date: '01/02/2030 10:30', format: 'dd/MM/yyyy HH:mm'}});";

    @Test
    public void aNotificationInACategoryIsScheduledShownWithItsActionAndCalledBack() throws Exception {
        run("var seen = []; var a = kony.notificationsettings.createAction({id: 'reply', label: 'Reply'});"
                + " var c = kony.notificationsettings.createCategory({categoryId: 'answer', actions: [a]});"
                + " kony.notificationsettings.registerCategory({categories: [c]});"
                + " kony.localnotifications.setCallbacks({onlinenotification: function (n) { seen.push('on:' + n.notificationId"
                + " + ':' + n.message); }, offlinenotification: function (n) { seen.push('off:' + n.notificationId); }});"
                + String.format(CREATE, "n1"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // RTC_WAKEUP means a wall-clock trigger, so the trigger time equals the parsed date in
        // epoch milliseconds.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").parse("01/02/2030 10:30").getTime(),
                alarm.getTriggerAtMs());
        // This is the intent the alarm would deliver; calling the receiver with it plays the alarm
        // going off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        // With appState 1, the callback that runs is onlinenotification, as the on: entry in seen
        // shows.
        KonyMain.appState = 1;
        new KonyLocalNotificationBroadcastReceiver().onReceive(app, fired);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Hello", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Reply", shown.get(0).actions[0].title.toString());
        // The empty script only reads seen: one entry from the online callback, holding the id and
        // the message.
        assertEquals("on:n1:Time to go", run(""));
        // a fired notification is no longer listed
        assertEquals("0", run("seen = kony.localnotifications.getNotifications().length;"));
    }

    @Test
    public void listedNotificationsAreCancelledWithTheirAlarms() throws Exception {
        // Two creates with different ids schedule two alarms.
        run("var seen;" + String.format(CREATE, "n1") + String.format(CREATE, "n2"));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals("n1,n2", run("seen = kony.localnotifications.getNotifications().map(function (n) { return n.id; }).sort();"));

        // Cancelling n1 removes both its listing and its alarm, leaving only n2.
        assertEquals("n2", run("kony.localnotifications.cancel(['n1']);"
                + " seen = kony.localnotifications.getNotifications().map(function (n) { return n.id; });"));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aNotificationCreatedAfterAFirstListingKeepsItsPspSettings() throws Exception {
        // Listing once before creating is the case under test; replace inserts pspConfig at the
        // end of the CREATE object.
        run("var seen = kony.localnotifications.getNotifications().length;" + String.format(CREATE, "n1")
                .replace("});", ", pspConfig: {priority: 2, visibility: 1, backgroundColor: '#FF0000', vibrate: true}});"));

        // Stored columns 6 to 9 hold priority, visibility, colour and vibrate; numbers come back
        // in their script Double form, such as 2.0, and true comes back as 1.
        String[] stored = new LocalNotificationDatabase().getNotification("n1");
        assertEquals("2.0", stored[6]);
        assertEquals("1.0", stored[7]);
        assertEquals("#FF0000", stored[8]);
        assertEquals("1", stored[9]);
    }

    @Test
    public void aNotificationWithoutADateIsListedAndCancelled() throws Exception {
        // Without dateTime the notification is still stored and listed.
        assertEquals("n5:now", run("kony.localnotifications.create({id: 'n5', title: 'Hello', message: 'now'});"
                + " var seen = kony.localnotifications.getNotifications().map(function (n) { return n.id + ':' + n.message; });"));
        assertEquals("0", run("kony.localnotifications.cancel(['n5']); seen = kony.localnotifications.getNotifications().length;"));
    }

    @Test
    public void aNotificationWithoutATitleIsErrorOneHundredAndNothingIsScheduled() throws Exception {
        try {
            // The title is mandatory: create throws a LuaError with code 100, and no alarm is left
            // scheduled.
            run("kony.localnotifications.create({id: 'n3', message: 'no title'});");
            fail("no error");
        } catch (LuaError e) {
            assertEquals(100, e.getErrorCode());
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
