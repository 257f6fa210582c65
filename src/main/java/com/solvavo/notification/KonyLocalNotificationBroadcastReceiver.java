/*
 * Handles each local-notification alarm in one pass: it copies the intent's extras into a LuaTable
 * for the script, then either shows the notification or, when the intent carries an actionId,
 * dismisses the one already shown. A shown notification is keyed by the notificationId as tag with
 * id 0, so a later alarm with the same notificationId replaces it. Action buttons reuse the
 * incoming intent plus an actionId, so a tap comes back through onReceive with every original
 * extra.
 */
package com.solvavo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Receives the alarms LocalNotificationManager schedules: shows the notification (with the actions
 * of its registered category) and hands its data to the script's online or offline callback, as
 * the app is in the foreground or not. A tapped action comes back here with its actionId.
 */
public class KonyLocalNotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Used on API 26 and above; creating a channel whose id already exists does not reset the
     * settings the user gave it.
     */
    static final String CHANNEL_ID = "localnotifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without a notificationId is dropped here, so neither a notification nor a
        // script callback follows.
        if (extras == null || extras.getString("notificationId") == null) {
            return;
        }
        String notificationId = extras.getString("notificationId");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        LuaTable data = new LuaTable();
        data.setTable("notificationId", notificationId);
        data.setTable("message", extras.getString("message"));
        data.setTable("title", extras.getString("title"));
        if (extras.getString("categoryId") != null) {
            data.setTable("categoryId", extras.getString("categoryId"));
        }

        String actionId = extras.getString("actionId");
        // For a tapped action the shown notification is cancelled by its tag and id 0 instead of
        // being rebuilt, and the script gets the chosen actionId in its table.
        if (actionId != null) {
            data.setTable("actionId", actionId);
            manager.cancel(notificationId, 0);
        } else {
            manager.notify(notificationId, 0, build(context, manager, intent, extras));
        }
        KonyApplication.getLogger().log(1, "KonyLocalNotificationReceiver", " notification " + notificationId);

        // Only appState 1 selects the online callback; any other value goes to the offline one.
        if (KonyMain.appState == 1) {
            LocalNotificationManager.fireOnlineNotification(data);
        } else {
            LocalNotificationManager.fireOfflineNotification(data);
        }
    }

    private static Notification build(Context context, NotificationManager manager, Intent intent, Bundle extras) {
        Notification.Builder builder;
        // On API 26 and above a channel, named after the app's label, must exist before a
        // notification can be posted to it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // An app with no icon (icon 0) falls back to the system info icon, since a notification
        // needs a small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.ic_dialog_info)
                .setContentTitle(extras.getString("title"))
                .setContentText(extras.getString("message"))
                .setAutoCancel(true);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch intent the notification gets no content action, so tapping its body opens
        // nothing.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // Both keys are read only when present, so the builder's defaults stay otherwise; getInt
        // gives 0 for a value of another type.
        if (extras.containsKey("priority")) {
            builder.setPriority(extras.getInt("priority"));
        }
        if (extras.containsKey("visibility")) {
            builder.setVisibility(extras.getInt("visibility"));
        }
        if (extras.getString("backgroundColor") != null) {
            try {
                // The colour is stored without its '#', so "FF0000" is parsed as "#FF0000".
                builder.setColor(Color.parseColor("#" + extras.getString("backgroundColor")));
            } catch (IllegalArgumentException e) {
                // not a colour: the default stays
            }
        }
        if (extras.getBoolean("vibrate", false)) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        String categoryId = extras.getString("categoryId");
        if (categoryId != null) {
            NotificationDatabase database = new NotificationDatabase();
            String[] actionIds = database.getCategoryActionIds(categoryId);
            // A null list adds no actions.
            for (int i = 0; actionIds != null && i < actionIds.length; i++) {
                String[] info = database.getActionInfo(actionIds[i]);
                // info[0] becomes the button's title; an action without one is skipped.
                if (info == null || info[0] == null) {
                    continue;
                }
                Intent action = new Intent(intent);
                action.putExtra("actionId", actionIds[i]);
                // PendingIntent matching ignores extras, so this per-notification, per-action data
                // URI keeps two buttons from sharing one pending intent and overwriting each
                // other's actionId.
                action.setData(android.net.Uri.fromParts("action", extras.getString("notificationId"), actionIds[i]));
                // Icon 0 gives a text-only button; FLAG_UPDATE_CURRENT refreshes the extras of a
                // matching pending intent.
                builder.addAction(new Notification.Action.Builder(0, info[0],
                        PendingIntent.getBroadcast(context, i, action, PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE)).build());
            }
            database.close();
        }
        return builder.build();
    }
}
