/*
 * Persists scheduled local notifications in one SQLite table, keyed by notification id, inside a
 * database file private to the app. The constructor opens or creates the database, and every
 * public method first checks the handle, so when opening failed each call does nothing or returns
 * null. Saving and both listing methods issue CREATE TABLE IF NOT EXISTS before touching rows.
 * saveNotification also appends the four display columns to tables that lack them, so column
 * positions 0 to 10 always follow the declared order. Callers keep instances short-lived: they
 * open one, make a call or two, then close it.
 */
package com.solvavo.notification;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LocalNotificationDatabase {
	/**
	 * Null when opening failed or after close. Every method tests it before use instead of
	 * throwing.
	 */
	private SQLiteDatabase database = null;
	private static String TAG = "KonyLocalNotificationDB";

	public LocalNotificationDatabase() {
		super();

		try {
			// An SQLException while opening is swallowed and leaves database null, so the whole
			// object degrades to no-ops.
			database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db",
					SQLiteDatabase.OPEN_READWRITE, null);
		} catch (SQLException e) {
		}
	}

	/**
	 * Stores one row, replacing any row with the same id. alarmTime is in epoch milliseconds,
	 * format is the pattern the caller's date was parsed with, and alarmid is the request code the
	 * alarm was scheduled with. Any SQLException is ignored, so a failed save gives no signal to
	 * the caller.
	 */
	public final void saveNotification(Object notificationid, Object message, Object title, Object categoryId,
			long alarmTime, Object format, int alarmid , Object priority , Object visibility , Object backgroundColor , Object vibrate ) {
		if (database != null) {
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, PRIORITY VARCHAR, VISIBILITY VARCHAR, BACKGROUND_COLOR VARCHAR, VIBRATE VARCHAR);");
				Cursor c = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS", null);
				// upgrade table from old to new version. We detect version based on presence of PRIORITY column.
				if (c.getColumnIndex("PRIORITY") < 0) {
					// ALTER TABLE appends columns at the end, so older tables gain PRIORITY
					// through VIBRATE at positions 7 to 10, matching the order in the CREATE
					// statement.
					database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN PRIORITY VARCHAR null");
					database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VISIBILITY VARCHAR null");
					database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN BACKGROUND_COLOR VARCHAR null");
					database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VIBRATE VARCHAR null");
				}

				// A plain INSERT on an existing id would break the primary key and be lost in the
				// catch, so any existing row is deleted first.
				Cursor rawQuery = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;",
						new String[] { (String) notificationid });
				if (rawQuery.getCount() > 0) {
					database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;",
							new Object[] { notificationid });
				}

				// Values bind by position in the listed column order, so the column list and the
				// array must change together.
				database.execSQL("INSERT INTO LOCALNOTIFICATIONS(NOTIFICATIONID, MESSAGE, TITLE, CATEGORYID, ALARMTIME, FORMAT, ALARMID , PRIORITY , VISIBILITY , BACKGROUND_COLOR , VIBRATE) VALUES (?,?,?,?,?,?,?,?,?,?,?);",
						new Object[] { notificationid, message, title, categoryId, alarmTime, format, alarmid, priority, visibility, backgroundColor, vibrate });
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Returns one table per stored row with id, dateTime {date, format} (empty for a notification
	 * created without dateTime), message, title and categoryId. Returns null when there are no rows
	 * or the database is unavailable.
	 */
	public final LuaTable getAllNotifications() {
		// Stays null unless the query returns at least one row. getNotifications turns null into
		// an empty list.
		LuaTable notificationArray = null;
		Cursor rawQuery = null;
		try {
			if (database != null) {
				try {
					database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, PRIORITY VARCHAR, VISIBILITY VARCHAR, BACKGROUND_COLOR VARCHAR, VIBRATE VARCHAR);");
					rawQuery = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS", null);
					if (rawQuery.getCount() > 0) {
						notificationArray = new LuaTable();
						while (rawQuery.moveToNext()) {
							LuaTable notification = new LuaTable();
							notification.setTable("id", rawQuery.getString(0));
							LuaTable dateTime = new LuaTable();
							// Column 4 is the alarm time in epoch milliseconds and column 5 the
							// pattern. Formatting the time with that same pattern gives back a
							// date string shaped like the one the caller supplied.
							long time = rawQuery.getLong(4);
							Date date = new Date(time);
							dateTime.setTable("date", rawQuery.getString(5) == null ? null : new SimpleDateFormat(rawQuery.getString(5)).format(date));
							dateTime.setTable("format", rawQuery.getString(5));
							notification.setTable("dateTime", dateTime);
							notification.setTable("message", rawQuery.getString(1));
							notification.setTable("title", rawQuery.getString(2));
							notification.setTable("categoryId", rawQuery.getString(3));
							notificationArray.add(notification);
						}
					}
				} catch (SQLException e) {
					KonyApplication.getLogger().log(0, TAG,
							"Exception while reading Notifications from DB : " + e.toString());
				}
			}
		} finally {
			// The finally closes the cursor even when the catch has logged an SQLException.
			if (rawQuery != null) {
				rawQuery.close();
			}
		}

		return notificationArray;
	}

	/**
	 * Returns the stored ids in cursor order. Returns null when the table is empty, a query fails
	 * or the database is unavailable.
	 */
	public final String[] getNotificationIds() {
		if (database != null) {
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER);");
				Cursor rawQuery = database.rawQuery("SELECT NOTIFICATIONID FROM LOCALNOTIFICATIONS", null);
				if (rawQuery.getCount() > 0) {
					// The array is sized from getCount, so each row fills exactly one slot, in
					// order.
					String[] notificationIds = new String[rawQuery.getCount()];
					int index = 0;
					while (rawQuery.moveToNext()) {
						notificationIds[index] = rawQuery.getString(0);
						index++;
					}
					rawQuery.close();
					return notificationIds;
				}
				rawQuery.close();
			} catch (SQLException e) {
			}
		}
		return null;
	}

	/**
	 * Returns message, title, category, formatted date, format (both null without dateTime) and
	 * request code at indices 0 to 5, plus priority, visibility, background colour and vibrate at
	 * indices 6 to 9 when the table has them. Returns null if the id is absent.
	 */
	public final String[] getNotification(String notificationId) {
		if (database != null) {
			try {
				// The lookup is by primary key, so at most one row matches. This method does not
				// create the table, so a missing table raises SQLException and the catch makes it
				// return null.
				Cursor rawQuery = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;",
						new String[] { notificationId });
				if (rawQuery.getCount() > 0) {
					if (rawQuery.moveToNext()) {
						// fetch the PRIORITY column and the ones after it only if they exist; tables created by
						// older versions may not have them.
						String[] notification = new String[rawQuery.getColumnIndex("PRIORITY") > 0 ? 10 : 6];

						notification[0] = rawQuery.getString(1);
						notification[1] = rawQuery.getString(2);
						notification[2] = rawQuery.getString(3);
						long time = rawQuery.getLong(4);
						notification[4] = rawQuery.getString(5);
						// Index 5 holds the alarm request code as a string. cancel parses it back
						// to rebuild the matching PendingIntent.
						notification[5] = String.valueOf(rawQuery.getInt(6));
						if (rawQuery.getColumnIndex("PRIORITY") > 0) {
							notification[6] = rawQuery.getString(7);
							notification[7] = rawQuery.getString(8);
							notification[8] = rawQuery.getString(9);
							notification[9] = rawQuery.getString(10);
						}

						Date date = new Date(time);
						// Index 3 is filled last, from the time read earlier and the pattern at
						// index 4. For a notification stored without a pattern, both stay null.
						notification[3] = notification[4] == null ? null : new SimpleDateFormat(notification[4]).format(date);
						rawQuery.close();
						return notification;
					}
				}
				rawQuery.close();
			} catch (SQLException e) {
			}
		}
		return null;
	}

	/**
	 * Deleting an id that is not stored changes nothing, and errors are ignored.
	 */
	public final void deleteNotification(String notificationId) {
		if (database != null) {
			try {
				database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;",
						new String[] { notificationId });
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Nulling the handle after closing turns later calls on this instance into no-ops instead of
	 * failures on a closed database.
	 */
	public final void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
