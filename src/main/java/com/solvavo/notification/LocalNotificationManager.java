/*
 * Implements the script-facing local notification calls. create validates a table argument, stores
 * it through LocalNotificationDatabase and schedules an AlarmManager broadcast. cancel removes
 * stored rows and their pending alarms, and getNotifications lists what is stored. The stored
 * request code links the two sides: create saves the counter value and passes it to scheduleAlarm,
 * and cancel reads it back to rebuild a matching PendingIntent. Delivered notifications come back
 * through fireOnlineNotification or fireOfflineNotification, which delete the row and post the
 * registered script function to the main handler. An offline notification that arrives before
 * setCallbacks is held and replayed once callbacks are set.
 */
package com.solvavo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import app.layout.LuaValues;

/**
 * Manages functions exposed through kony.localnotifications apis
 */
public final class LocalNotificationManager {

	/**
	 * Script functions assigned by setCallbacks. They are null until it is first called.
	 */
	private static Object offlineNotificationCallback;
	private static Object onlineNotificationCallback;
	/**
	 * Set when an offline notification arrives before an offline callback exists. Only the latest
	 * table is held in pendingOfflineTable, because a second arrival overwrites the first.
	 */
	private static boolean hasPendingOfflineNotification;
	private static LuaTable pendingOfflineTable;

	// static counter used as request code for each alarm; wraps at the configured maximum (at most 50).
	private static int notificationCounter = 0;

	public LocalNotificationManager() {
		super();
	}

	/**
	 * Validates the table, rejects a duplicate id, stores the row, then schedules the alarm. It
	 * throws LuaError 101 for no arguments or an existing id, 100 for wrong argument types, and
	 * 102 for a bad date or backgroundColor.
	 */
	public static void create(Object[] params) {
		if (null == params || params.length <= 0) {
			KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
							" EXIT kony.localnotifications.create invalid no args");
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.create()");
		} else if (!(params[0] instanceof LuaTable)) {
			KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
					" EXIT kony.localnotifications.create invalid args");
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
		} else {
			LuaTable inputTable = (LuaTable) params[0];

			Object id = inputTable.getTable("id");
			Object dateTime = inputTable.getTable("dateTime");
			Object message = inputTable.getTable("message");
			Object title = inputTable.getTable("title");
			Object categoryId = inputTable.getTable("categoryId");
			Object pspConfig = inputTable.getTable("pspConfig");
			long alarmTime;

			// id, message and title must all be strings. dateTime, categoryId and pspConfig are
			// optional.
			if (!(id instanceof String && message instanceof String && title instanceof String)) {
				KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
						" EXIT kony.localnotifications.create invalid  type of notificationid arg");
				throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
			}
	
			String format = null;
			// A dateTime table needs string date and format. The date is parsed with that pattern,
			// and the resulting epoch milliseconds become the alarm time. A parse failure becomes
			// error 102.
			if (dateTime instanceof LuaTable) {
				LuaTable LuaTable = (LuaTable) dateTime;
				Object date = LuaTable.getTable("date");
				Object formatObject = LuaTable.getTable("format");
				if (!(date instanceof String && formatObject instanceof String)) {
					KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
							" EXIT kony.localnotifications.create invalid date  args");
					throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
				} else {
					format = (String) formatObject;
					SimpleDateFormat formatter = new SimpleDateFormat(format);
					Date dateObject = null;
					try {
						dateObject = formatter.parse((String) date);
					} catch (ParseException e) {
						KonyApplication.getLogger()
								.log(1, "KonyLocalNotificationManager",
										" EXIT kony.localnotifications.create via date input parse exception");
						throw new LuaError(102, "Error", (new StringBuilder())
								.append("Invalid date input for kony.localnotifications.create()").toString());
					}
					alarmTime = dateObject.getTime();
				}
			} else if (dateTime != LuaNil.nil) {
				KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
						" EXIT kony.localnotifications.create via invalid date input");
				throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
			} else {
				Calendar calender = Calendar.getInstance();
				alarmTime = calender.getTimeInMillis();
			}

			// Non-string category ids, nil included, are stored as null and left out of the alarm
			// bundle.
			if (categoryId == LuaNil.nil || !(categoryId instanceof String)) {
				categoryId = null;
			}

			LocalNotificationDatabase database = new LocalNotificationDatabase();

			// throw an error if notification id already exists
			if (database.getNotification((String) id) != null) {
				KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
						" EXIT kony.localnotifications.create via exception notification id already exist");
				database.close();
				throw new LuaError(101, "Error", "notification id already exist");
			}

			// get pspConfig args
			Object priority = null;
			Object visibility = null;
			Object backgroundColor = null;
			Object vibrate = null;

			// Each nil field becomes null. Only backgroundColor is type-checked here.
			// scheduleAlarm converts priority and visibility to numbers and vibrate to a boolean.
			if (pspConfig instanceof LuaTable) {
				LuaTable _tblConfig = (LuaTable) pspConfig;
				priority = _tblConfig.getTable("priority");
				priority = priority != LuaNil.nil ? priority : null;

				visibility = _tblConfig.getTable("visibility");
				visibility = visibility != LuaNil.nil ? visibility : null;

				vibrate = _tblConfig.getTable("vibrate");
				vibrate = vibrate != LuaNil.nil ? vibrate : null;

				backgroundColor = _tblConfig.getTable("backgroundColor");
				backgroundColor = backgroundColor != LuaNil.nil ? backgroundColor : null;
				if (backgroundColor != null && !(backgroundColor instanceof String)) {
					KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
							" EXIT kony.localnotifications.create via invalid args fro background colour");
					database.close();
					throw new LuaError(102, "Error",
							"Invalid backgroundColor input for kony.localnotifications.create()");
				}
			}
			// save notification details to database
			Context context = KonyMain.getAppContext();
			// The counter starts at 0 in each process and is pre-incremented. With a maximum of 3,
			// successive calls get 1, 2, 3, 1, 2 and so on. With the default maximum of 1, or any
			// resource value below 1, every call gets 1.
			int _maxNotifications = LocalNotificationManager.getMaxNotifications(context);
			if (++notificationCounter > _maxNotifications) {
				notificationCounter = 1;
			}
			int savedCount = notificationCounter;
			database.saveNotification(id, message, title, categoryId, alarmTime, format, savedCount, // current index is the unique counter for programming alarm.
					priority, visibility, backgroundColor, vibrate);
			database.close();

			// pass PSP details as well
			scheduleAlarm((String) id, (String) message, (String) title, categoryId, alarmTime,
					savedCount, priority, visibility, backgroundColor, vibrate);
		}
		KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create ");
	}

	/**
	 * Builds a broadcast intent to the notification receiver that carries the display values, and
	 * sets a one-shot RTC_WAKEUP alarm at alarmTime in wall-clock milliseconds. A time already in
	 * the past makes AlarmManager fire it at once.
	 */
	public static void scheduleAlarm(String notificationId, String message, String title, Object categoryId, long alarmTime, int requestCode, Object priority, Object visibility, Object backgroundColor, Object vibrate) {
		Intent intent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
		// The action and component must match those used in cancel, or FLAG_NO_CREATE will not
		// find this alarm.
		intent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotifications");

		Bundle bundle = new Bundle();
		bundle.putString("notificationId", notificationId);
		bundle.putString("message", message);
		bundle.putString("title", title);
		if (categoryId != null) {		
			bundle.putString("categoryId", (String) categoryId);
		}

		{
			// priority and visibility are added only when the conversion yields a value. That
			// value is cast to Double and truncated to an int.
			Object priorityObj = LuaValues.toNumber(priority, 1); 
			if (priorityObj != null) {
				bundle.putInt("priority", ((Double) priorityObj).intValue());
			}
		}

		{
			Object visibilityObj = LuaValues.toNumber(visibility, 1); 
			if (visibilityObj != null) {
				bundle.putInt("visibility", ((Double) visibilityObj).intValue());
			}
		}

		{
			// create has already ensured backgroundColor is a string or null before this call.
			Object colorObj = LuaValues.toJavaValue(backgroundColor); 
			if (colorObj != null) {
				bundle.putString("backgroundColor", (String) colorObj);
			}
		}

		// vibrate is added only when supplied, so the receiver can tell an unset value from false.
		if (vibrate != null && vibrate != LuaNil.nil) {
			bundle.putBoolean("vibrate", (Boolean) LuaValues.toBoolean(vibrate));
		}
		// Pass all PSP values via the bundle. the BroadcastReceiver has the job of consuming them.

		intent.putExtras(bundle);

		// The request code and the intent's action and component identify the PendingIntent.
		// FLAG_UPDATE_CURRENT makes an existing match take these extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);

		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
	}

	/**
	 * Always returns a one-element array. When nothing is stored, that element is an empty Vector
	 * instead of null.
	 */
	public static Object[] getNotifications() {
		LocalNotificationDatabase database = new LocalNotificationDatabase();
		LuaTable notificationArray = database.getAllNotifications();
		database.close();
		if (notificationArray != null && notificationArray.size() > 0) {
			return new Object[] { notificationArray };
		}
		return new Object[] { new Vector<Object>() };
	}
	
	/**
	 * Takes a table whose array part lists ids to cancel. Entries are checked one at a time, so
	 * ids before a non-string entry are already cancelled when error 102 is thrown.
	 */
	public static void cancel(Object[] params) {
		if (null == params || params.length <= 0) {
			KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
					" EXIT kony.localnotifications.cancel via invalid no of args");
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
		} else if (!(params[0] instanceof LuaTable)) {
			KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
					" EXIT kony.localnotifications.cancel via invalid args");
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.cancel()");
		} else {
			LuaTable inputTable = (LuaTable) params[0];
			if (inputTable.list.size() == 0) {
				KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
						" EXIT kony.localnotifications.cancel via invalid luatable length");
				throw new LuaError(100, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
			} else {

				// Each id opens its own database handle, and both branches close it.
				for (int i = 0; i < inputTable.list.size(); i++) {
					Object obj = inputTable.list.get(i);
					if (obj == null || !(obj instanceof String)) {
						KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
								" EXIT kony.localnotifications.cancel via invalid args");
						throw new LuaError(102, "Error",
								"Invalid notificationids input for kony.localnotifications.cancel()");
					}
					String currentNotificationToDelete = (String) inputTable.list.get(i);
					LocalNotificationDatabase database = new LocalNotificationDatabase();
					String _notification[] = database.getNotification(currentNotificationToDelete);

					// if the notification is no longer stored there is nothing to cancel.
					if (_notification != null) /* notification exists, attempt to delete it */ {
						// The row is deleted before the alarm is cancelled. Ids that are not
						// stored are skipped, and their database handle is closed.
						database.deleteNotification(currentNotificationToDelete);
						database.close();
						
						// The intent is rebuilt with the same component and action as in
						// scheduleAlarm. Extras do not count in PendingIntent matching, so the
						// lookup depends on those and the request code.
						Intent alarmIntent = new Intent(KonyMain.getAppContext(),
								KonyLocalNotificationBroadcastReceiver.class);
						alarmIntent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotifications");

						Bundle bundle = new Bundle();
						bundle.putString("notificationId", currentNotificationToDelete);
						bundle.putString("message", _notification[0]);
						bundle.putString("title", _notification[1]);
						bundle.putString("categoryId", _notification[2]);
						alarmIntent.putExtras(bundle);

						// A row saved with request code 3 holds "3" at index 5, which parses back
						// to 3.
						int requestCode = Integer.parseInt(_notification[5]);
						// With FLAG_NO_CREATE, the result is null when no matching PendingIntent
						// exists. In that case only the row is removed.
						PendingIntent alarmRunningIntent = PendingIntent.getBroadcast(
								KonyMain.getAppContext(), requestCode, alarmIntent,
								PendingIntent.FLAG_NO_CREATE);
						// so that we can retrieve the existing pending alarm
						if (alarmRunningIntent != null) {
							AlarmManager alarmManager = (AlarmManager) KonyMain.getAppContext()
									.getSystemService(Context.ALARM_SERVICE);
							alarmManager.cancel(alarmRunningIntent);
						}
						KonyApplication.getLogger().log(1, "KonyLocalNotificationManager",
								" EXIT kony.localnotifications.cancel");
					} else {
						database.close();
					}
				}
			}// end else
		}// end else
	}

	/**
	 * Reads the maximum number of scheduled notifications from the string resource
	 * notify_local_msg_notifications_count, capped at 50. If the value is not defined, the maximum is 1.
	 */
	private static final int getMaxNotifications(Context context) {

		final String packageName = context.getPackageName();
		final Resources resources = context.getResources();
		String description = null;
		// The resource is looked up by name at runtime, and an id of 0 means it is not defined.
		final int resourceId = resources.getIdentifier("notify_local_msg_notifications_count", "string", packageName);
		if (resourceId != 0) {
			description = context.getString(resourceId);
			try {

				// "80" gives 50, "10" gives 10, and text that is not a number falls to the catch
				// and gives 1. Zero or negative values are returned unchanged.
				int _count = Integer.parseInt(description);
				if (_count > 50)
					_count = 50;

				return _count;
			} catch (Exception e) {
				return 1;
			}
		}

		// default.
		return 1;
	}

	/**
	 * Takes one table with onlinenotification and offlinenotification functions. It returns 1400
	 * for the wrong argument count, 1401 for a non-table or a non-Function entry, and 0 on
	 * success. Both fields are assigned before the check, so after a 1401 they still hold whatever
	 * the table contained.
	 */
	public static int setCallbacks(Object[] params) {
		if (params == null || params.length != 1) {
			return 1400;
		} else if (params[0] != null && params[0] instanceof LuaTable) {
			LuaTable table = (LuaTable) params[0];
			LocalNotificationManager.onlineNotificationCallback = table.getTable("onlinenotification");
			LocalNotificationManager.offlineNotificationCallback = table.getTable("offlinenotification");
			boolean success = LocalNotificationManager.onlineNotificationCallback != null
					&& LocalNotificationManager.onlineNotificationCallback instanceof Function
					&& LocalNotificationManager.offlineNotificationCallback != null
					&& LocalNotificationManager.offlineNotificationCallback instanceof Function;
			if (!success) {
				return 1401;
			}
			// if there is any pending offline notification raise it
			if (hasPendingOfflineNotification && offlineNotificationCallback != null) {
				fireOfflineNotification(pendingOfflineTable);
				hasPendingOfflineNotification = false;
			}
			return 0;
		} else {
			return 1401;
		}
	}

	/**
	 * There is no buffering on this path. Without a callback, the row is still deleted and a
	 * message is logged.
	 */
	public static void fireOnlineNotification(LuaTable data) {
		dispatchCallback(data, onlineNotificationCallback);
	}

	/**
	 * The data is delivered now if a callback exists. Otherwise it is kept until setCallbacks
	 * replays it.
	 */
	public static void fireOfflineNotification(LuaTable data) {
		if (offlineNotificationCallback != null) {
			dispatchCallback(data, offlineNotificationCallback);
			hasPendingOfflineNotification = false;
		} else {
			pendingOfflineTable = data;
			hasPendingOfflineNotification = true;
		}
	}

	/**
	 * The stored row is deleted before dispatch, even when no callback is set. A delivered
	 * notification therefore disappears from getNotifications, and its id can be used again in
	 * create.
	 */
	private static void dispatchCallback(LuaTable data, Object callback) {
		if (data.getTable("notificationId") != LuaNil.nil) {
			String notificationId = (String) data.getTable("notificationId");
			LocalNotificationDatabase database = new LocalNotificationDatabase();
			database.deleteNotification(notificationId);
			database.close();
		}

		if (callback != null) {
			Message message = Message.obtain();
			// The callback, the data under key0 and the optional actionId under key1 are passed to
			// the KonyMain.getHandler() handler as message type 7.
			message.what = 7;
			message.obj = callback;
			Bundle arguments = new Bundle(1);
			arguments.putSerializable("key0", data);
			if (data.getTable("actionId") != LuaNil.nil) {
				arguments.putSerializable("key1", (String) data.getTable("actionId"));
			}
			message.setData(arguments);
			// The handler runs the callback later, after this method has returned.
			KonyMain.getHandler().sendMessage(message);
		} else {
			KonyApplication.getLogger().log(0, "KonyLocalNotificationManager", "LocalNotification callback not set");
		}
	}
}
