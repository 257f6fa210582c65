/*
 * Validates script-facing calls that arrive as Object[] argument arrays, turns them into plain
 * values and persists them through NotificationDatabase or AppPreferences.store. Each method that
 * writes to the database opens its own NotificationDatabase, does its writes and closes it before
 * returning, so no connection is kept between calls. Bad input is reported by throwing LuaError
 * with a numeric code. 101 means missing arguments, 100 mostly a wrong top-level type or id type,
 * 102 mostly invalid nested input, and 103 an unknown notification type. The create methods return
 * a one-element array holding a LuaTable that echoes the stored id.
 */
package com.solvavo.notification;

import com.solvavo.android.AppPreferences;
import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.layout.LuaValues;

/**
 * Manager to handle all Kony Notification Settings requests.
 * <p>
 * Kony Notification Settings allows application to define Category and Actions,
 * which are persisted to disk.
 */
public final class  NotificationSettingsManager {
    public static final Boolean ALWAYS_TRUE = true;

    /**
     * Set by pickTitleAndDescriptionFromPushPayload and mirrored into AppPreferences.store. It
     * starts as false when the class loads, until that call runs.
     */
    public static Boolean respectDefaultPushTitleAndDescription = false;

    /**
     * Expects args[0] to be a table with a string id and label plus an optional pspConfig table.
     * Stores the action and returns a table holding actionId.
     */
    public static Object[] createAction(Object[] args) {
        // Missing arguments are rejected with 101 before the type check, so args[0] is never read
        // from an empty array.
        if (args == null || args.length <= 0) {

            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.createAction  via invalid no of args");

            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createAction()");
        }
        else {
            if (!(args[0] instanceof LuaTable)) {
                KonyApplication kApp = KonyApplication.getInstance();
                kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.createAction  via invalid luatable");

                throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createAction()");
            }
        }

        LuaTable actionTab = (LuaTable) args[0];

        Object actionId = actionTab.getTable("id");
        Object label = actionTab.getTable("label");

        // An absent or non-string id or label is rejected with 100 before anything is written.
        if (!(actionId instanceof String) || !(label instanceof String)) {
            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.createAction  via invalid notification id");

            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createAction()");
        }

        // These defaults apply when pspConfig is absent: no image and visibleOn 1.0.
        Object image = null;
        Double visibleOn = 1.0;

        Object pspConfig = actionTab.getTable("pspConfig");

        if (pspConfig instanceof  LuaTable) {

            LuaTable pspTable = (LuaTable) pspConfig;

            Object imageValue = pspTable.getTable("image");
            // Any non-nil image value is kept, not only strings. saveAction binds it as it is.
            if (imageValue != LuaNil.nil) {
                image = imageValue;
            }

            // A non-number visibleOn is silently ignored and the 1.0 default stays, whereas a bad
            // pspConfig itself throws 102.
            if (pspTable.getTable("visibleOn") instanceof Double) {
                visibleOn = (Double) pspTable.getTable("visibleOn");
            }
        }
        else {
            // pspConfig may be nil, but any value that is neither nil nor a table is an error.
            if (pspConfig != LuaNil.nil) {
                KonyApplication kApp = KonyApplication.getInstance();
                kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.createAction  via invalid pspConfig");

                throw new LuaError(102, "Error", "Invalid pspConfig input for kony.notificationsettings.createAction()");
            }
        }

        // The database is opened only after all validation has passed, so a rejected call writes
        // nothing.
        NotificationDatabase ndb = new NotificationDatabase();
        ndb.saveAction(actionId, label, image, visibleOn);
        ndb.close();

        LuaTable t = new LuaTable();
        t.setTable("actionId", actionId);
        KonyApplication kApp = KonyApplication.getInstance();
        kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.createAction  ");

        return new Object[] {t};

    }

    /**
     * Expects args[0] with a string categoryId and an optional actions list of at most three
     * tables, each carrying a string actionId.
     */
    public static Object[] createCategory(Object[] args) {
        if (args == null || args.length <= 0) {
            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.createCategory  via invalid args");

            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createCategory()");
        }
        else {
            if (!(args[0] instanceof LuaTable)) {
                KonyApplication kApp = KonyApplication.getInstance();
                kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.createCategory  via invalid luatable");

                throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
            }
        }

        LuaTable cat = (LuaTable) args[0];
        Object cName = cat.getTable("categoryId");

        if (!(cName instanceof String)) {
            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.createCategory  via invalid category id");

            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
        }


        Object actions = cat.getTable("actions");
        if (actions instanceof LuaTable) {
            LuaTable li = (LuaTable) actions;
            // An empty or missing list part skips saving entirely. A category created with no
            // actions therefore keeps whatever action list it had before, yet the call still
            // returns its id.
            if (li.list == null || li.list.size()<=0) {
                // no actions: nothing to save
            }
            else if (li.list.size() > 3) {
                // The limit counts entries before duplicates are removed, so four entries with one
                // repeat still fail.
                throw new LuaError(102, "Error", "Invalid number of actions for kony.notificationsettings.createCategory()");
            }
            else {

                // colon-separated list of distinct action ids
                StringBuffer listStr = new StringBuffer();
                for (int i=0; i<li.list.size(); i++) {
                    Object actionTable = li.list.get(i);

                    // Entries are checked inside the loop, but the database is written only after
                    // it. A bad entry anywhere therefore aborts the whole category unsaved.
                    if (!(actionTable instanceof LuaTable)) {
                        throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
                    }

                    Object actionId = ((LuaTable) actionTable).getTable("actionId");

                    if (!(actionId instanceof String)) {
                        throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
                    }

                    String idStr = actionId.toString();

                    // The id is skipped if it already appears in the middle as ":id:" or at the
                    // start as "id:"; the start needs its own check because the first id has no
                    // leading colon. With listStr "ok:later:", "later" matches ":later:" and "ok"
                    // matches the prefix, so neither is appended again. Every appended id ends
                    // with a colon.
                    if ((listStr.indexOf(":" + idStr + ":") == -1) && (!listStr.toString().startsWith(idStr + ":"))) {
                        listStr.append(actionId + ":");
                    }
                }

                NotificationDatabase ndb = new NotificationDatabase();
                ndb.saveCategory(cName, listStr.toString());
                ndb.close();
            }
        }
        else if (actions != LuaNil.nil) {
            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.createCategory  via invalid actions input");

            throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
        }

        LuaTable t = new LuaTable();
        t.setTable("categoryId", cName);
        KonyApplication kApp = KonyApplication.getInstance();
        kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.createCategory ");


        return new Object[] {t};

    }

    /**
     * Expects args[0] with a non-empty categories list whose entries are tables with a string
     * categoryId, and marks each id as registered.
     */
    public static void registerCategory(Object[] args) {
        if (args == null || args.length <= 0) {
            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.registerCategory  via invalid args");

            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.registerCategory()");
        }
        else {
            if (!(args[0] instanceof LuaTable)) {
                KonyApplication kApp = KonyApplication.getInstance();
                kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.registerCategory  via invalid LuaTable");

                throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.registerCategory()");
            }
        }

        LuaTable registersTable = (LuaTable) args[0];

        if (!(registersTable.getTable("categories") instanceof LuaTable)) {
            throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
        }

        LuaTable categories = (LuaTable) registersTable.getTable("categories");

        if (categories.list== null || categories.list.size() <= 0) {
            throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
        }

        // One database instance serves the whole loop, and entries are written as they are
        // checked. A bad entry at index 2 leaves entries 0 and 1 registered; the instance is
        // closed before each throw so it is not left open.
        NotificationDatabase ndb = new NotificationDatabase();
        for (int i = 0; i < categories.list.size(); i++) {
            Object categoryTab = categories.list.get(i);


            if (!(categoryTab instanceof LuaTable)) {
                ndb.close();
                throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
            }

            Object categoryId = (((LuaTable) categoryTab).getTable("categoryId"));

            if(!(categoryId instanceof String)) {
                ndb.close();
                throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
            }

            // Registering an id that is already present adds no row, so repeated calls are
            // harmless.
            ndb.registerCategory(categoryId);
        }
        ndb.close();
        KonyApplication kApp = KonyApplication.getInstance();
        kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.registerCategory  ");

        return;
    }

    /**
     * Expects args[0] with a string categoryId and an optional properties table whose hash part is
     * saved key by key.
     */
    public static void setProperties(Object[] args) {
        if (args == null || args.length <= 0) {
            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.setProperties  via invalid args");

            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.setProperties()");
        }
        else {
            if (!(args[0] instanceof LuaTable)) {
                KonyApplication kApp = KonyApplication.getInstance();
                kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.setProperties  via invalid LuaTable");

                throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.setProperties()");
            }
        }

        LuaTable propertyTab = (LuaTable) args[0];

        Object catId = propertyTab.getTable("categoryId");

        if (!(catId instanceof String)) {
            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.setProperties  via categoryId");

            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.setProperties()");
        }

        Object props = propertyTab.getTable("properties");

        if (props instanceof LuaTable) {
            LuaTable properties = (LuaTable) props;
            // Only the map part is read, so list-style entries in properties are ignored, and an
            // empty map writes nothing.
            if (properties.map == null || properties.map.size() <= 0) {
                // do nothing
            }
            else {
                NotificationDatabase ndb = new NotificationDatabase();
                // Keys given here overwrite existing values for this category. Keys not named here
                // are left as they were.
                ndb.saveProperties(properties.map, catId);
                ndb.close();
            }
        }
        else if (props != LuaNil.nil){
            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.setProperties  via invalid properties Values");

            throw new LuaError(102, "Error", "Invalid properties input for kony.notificationsettings.setProperties()");

        }

        KonyApplication kApp = KonyApplication.getInstance();
        kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.setProperties ");

    }

    /**
     * Expects args[0] to be "pushNotification" or "localNotification" and args[1] a boolean.
     * Stores the flag under a preference key for that type.
     */
    public  static void setShowBadge(Object[] args){
        if (args==null || args.length<2){
            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.setShowBadge  via invalid args");

            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.setShowBadge()");
        }

        // A null result from toBoolean is treated as invalid input and shares the 102 error with a
        // non-string args[0].
        Object showNotificationCount = LuaValues.toBoolean(args[1]);

        if(!(args[0] instanceof String) || showNotificationCount==null){
            throw new LuaError(102, "Error", "Invalid arguments input for kony.notificationsettings.setShowBadge()");

        }

        String type = (String)LuaValues.toJavaValue(args[0]);
        Boolean showNC = (Boolean)showNotificationCount;

        // Any other string, including different letter casing, throws 103 and stores nothing.
        if (type.equals("pushNotification")) {
            AppPreferences.store.put("key_push_notification_show_badge", showNC);
        }
        else if (type.equals("localNotification")) {
            AppPreferences.store.put("key_local_notification_show_badge", showNC);
        }
        else {
            KonyApplication kApp = KonyApplication.getInstance();
            kApp.log(1, "KonyNotificationSettingsManager", " EXIT kony.notificationSettings.setShowBadge  invalid ");

            throw new LuaError(103, "Error", "Invalid Notificationtype for kony.notificationsettings.setShowBadge()");
        }



    }

    /**
     * Sets respectDefaultPushTitleAndDescription from args[0] and persists it. A value that
     * toBoolean turns into null leaves both unchanged without raising an error.
     */
    public static void pickTitleAndDescriptionFromPushPayload(Object[] args) {

        if (args == null || args.length <= 0) {
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.pickTitleAndDescriptionFromPushPayload()");
        }

        Object val = LuaValues.toBoolean(args[0]);

        if (val != null) {
            respectDefaultPushTitleAndDescription = (Boolean)val;
            AppPreferences.store.put("respect_default_push_title_and_description_keys", respectDefaultPushTitleAndDescription);
        }
    }

}
