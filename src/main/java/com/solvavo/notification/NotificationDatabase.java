/*
 * Stores notification categories, actions, category registrations and per-category properties in a
 * SQLite database opened through the application context, with one table for each. Each save
 * method creates its table on demand. It then deletes any existing row for the same key before
 * inserting, so repeated calls overwrite rather than duplicate. On the read side,
 * getCategoryActionIds returns action ids only for a category that is also registered. Callers
 * create an instance, make a few calls and then close it. A failed open or an earlier close leaves
 * the handle null, and every later call then returns early.
 */
package com.solvavo.notification;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * Wrapper to access db for kony notification management.
 */
public final class NotificationDatabase {
    /**
     * Set to null by close() as well as by a failed open, which lets close() be called more than
     * once on the same instance.
     */
    private SQLiteDatabase database = null;

    public NotificationDatabase() {
        try {
            database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db", 0, null);
        }
        catch (SQLException se) {
            // database stays null; every operation becomes a no-op
        }
    }

    /**
     * Saves an action in database
     */
    public final void saveAction(Object actionId, Object label, Object image, Double visibleOn) {

        if (database == null) {
            return;
        }

        // Any SQLException from these statements is swallowed, so a failed write leaves the action
        // unsaved without telling the caller.
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS ACTIONS(ACTIONID VARCHAR PRIMARY KEY, LABEL VARCHAR,IMAGE VARCHAR, VISIBLEON INTEGER);");

            Cursor c = database.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[]{(String)actionId});

            // Delete-then-insert gives replace semantics keyed on ACTIONID. Without the delete,
            // the INSERT would fail on the primary key and the old row would stay.
            if (c!= null && c.getCount() > 0) {
                database.execSQL("DELETE FROM ACTIONS WHERE ACTIONID = ?;",new Object[]{actionId});
            }

            if (c != null) {
                c.close();
            }

            // visibleOn arrives as a Double but goes into an INTEGER column. getActionInfo reads
            // it back with getInt, so 1.0 comes back as "1".
            database.execSQL("INSERT INTO ACTIONS(ACTIONID, LABEL, IMAGE, VISIBLEON) VALUES (?,?,?,?);",
                    new Object[]{actionId,
                            label,
                            image,
                            visibleOn});

        }
        catch (SQLException se) {

        }
    }

    public final void saveCategory(Object categoryId, String actions) {
        if (database == null) {
            return;
        }

        try {
            // CATEGORIES has no primary key, so only the delete below keeps one row per category
            // id. getCategoryActionIds reads just the first matching row.
            database.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES(CATEGORYID VARCHAR, ACTIONIDS VARCHAR);");
            Cursor c = database.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[]{(String)categoryId});

            if (c!= null && c.getCount() > 0) {
                database.execSQL("DELETE FROM CATEGORIES WHERE CATEGORYID = ?;",new Object[]{categoryId});
            }

            if (c != null) {
                c.close();
            }

            // actions is the colon-terminated id list built by the caller, for example
            // "ok:later:".
            database.execSQL("INSERT INTO CATEGORIES (CATEGORYID, ACTIONIDS) VALUES (?,?);", new Object[]{categoryId, actions});

        }
        catch (SQLException se) {

        }
    }

    public final void registerCategory(Object categoryId) {
        if (database == null) {
            return;
        }
        try {
            // REGISTERS marks which categories are active. getCategoryActionIds returns null for a
            // category missing here, even if the category was saved.
            database.execSQL("CREATE TABLE IF NOT EXISTS REGISTERS(CATEGORYID VARCHAR PRIMARY KEY);");
            Cursor c = database.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[]{(String) categoryId});

            // Inserts only when the id is absent, so registering the same id twice leaves one row.
            if (c == null || c.getCount() == 0) {
                database.execSQL("INSERT INTO REGISTERS (CATEGORYID) VALUES (?);", new Object[]{categoryId});
            }
            if (c != null) {
                c.close();
            }

        }
        catch (SQLException se) {

        }
    }

    public final void saveProperties(Hashtable<String, Object> properties, Object categoryId) {
        if (database == null) {
            return;
        }

        Set<String> keys = properties.keySet();

        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS PROPERTIES(CATEGORYID VARCHAR, KEY VARCHAR, VALUE VARCHAR,PRIMARY KEY(CATEGORYID, KEY));");

            // Each key is written as its own row under the composite (CATEGORYID, KEY) key. There
            // is no transaction, so a failure on one key stops the remaining keys but keeps those
            // already written.
            for (String key: keys) {

                Object value = properties.get(key);

                Cursor c = database.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;", new String[]{(String)categoryId, key});

                if (c.getCount() > 0) {
                    database.execSQL("DELETE FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;",new Object[]{categoryId, key});
                }

                c.close();

                database.execSQL("INSERT INTO PROPERTIES (CATEGORYID, KEY, VALUE) VALUES (?,?,?);", new Object[]{categoryId, key, value});
            }
        }
        catch (SQLException se) {

        }
    }

    public final String[] getCategoryActionIds(String categoryId) {
        if (database == null) {
            return null;
        }

        try {
            // A category yields ids only when it is registered. Otherwise the cursor is closed and
            // null is returned.
            Cursor c = database.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[]{categoryId});
            if (c.getCount() > 0) {
                c.close();
                c = database.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[]{categoryId});
                if (c.moveToNext()) {
                    // Column 1 is ACTIONIDS. split drops the trailing empty piece, so "ok:later:"
                    // becomes {"ok", "later"}.
                    String ids = c.getString(1);
                    c.close();
                    return ids.split(":");
                }
            }
            c.close();
        }
        catch (SQLException se) {
        }

        return null;

    }

    /**
     * Returns label, image and visibleOn as strings, in that order. If the table is missing or no
     * row matches, the array is still returned with all three slots null.
     */
    public final String[] getActionInfo(String actionId)  {
        if (database == null) {
            return null;
        }

        String[] info = new String[3];

        // label, image, visibleOn
        try {
            Cursor c = database.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[]{actionId});

            if (c.getCount() > 0) {
                if (c.moveToNext()) {
                    info[0] = c.getString(1);
                    info[1] = c.getString(2);
                    info[2] = String.valueOf(c.getInt(3));
                }
            }
            c.close();
        }
        catch (SQLException se) {

        }

        return info;
    }

    public final HashMap<String, Object> getProperties(String categoryId) {
        if (database == null) {
            return null;
        }

        HashMap<String, Object> proMap = new HashMap<String, Object>();
        try {
            // Columns 1 and 2 are KEY and VALUE, both read as strings. An unknown category gives
            // an empty map; null is returned only when the handle is null.
            Cursor c = database.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ?;", new String[]{categoryId});
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    proMap.put(c.getString(1), c.getString(2));
                }

            }
            c.close();
        }
        catch (SQLException se) {
        }

        return proMap;
    }

    public final void close() {
        if (database == null) {
            return;
        }

        // Nulling the field turns later calls on this instance, including another close(), into
        // early returns.
        database.close();
        database = null;
    }

}
