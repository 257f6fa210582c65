/*
 * Holds one menu item: an id, a title, a callback object, an enabled flag and a show-as code. It
 * is built either from explicit arguments or from a LuaTable given in list or keyed form. Both
 * constructors throw an Exception when the id, title or callback is missing, and each entry they
 * create starts enabled. getAndroidShowAs converts the five SHOW_* codes into other fixed numbers
 * on SDK 11 and later.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Map;
import java.util.Vector;

public final class ContextMenuEntry {
    private static int index;
    public static int SHOW_NEVER;
    public static int SHOW_IF_ROOM;
    public static int SHOW_ALWAYS;
    public static int SHOW_WITH_TEXT;
    public static int SHOW_COLLAPSE;
    /**
     * Key name for the show-as flag; the static block switches it to camel case when
     * KonyMain.usesCamelCaseApi() is true.
     */
    public static String SHOW_AS_FLAG_KEY = "showasflag";
    private static int defaultShowAs = 2;
    public String label;
    public String menuId;
    public String title;
    public int showAs;
    public Object callback;
    public boolean enabled;

    static {
        ContextMenuEntry.SHOW_NEVER = 1;
        ContextMenuEntry.SHOW_IF_ROOM = 2;
        ContextMenuEntry.SHOW_ALWAYS = 3;
        ContextMenuEntry.SHOW_WITH_TEXT = 4;
        ContextMenuEntry.SHOW_COLLAPSE = 5;
        if (KonyMain.usesCamelCaseApi()) {
            ContextMenuEntry.SHOW_AS_FLAG_KEY = "showAsFlag";
        }
    }

    /**
     * showAs is stored before validation and is not range-checked, so any int is kept.
     */
    public ContextMenuEntry(final String menuId, final String title, final int showAs, final Object callback) throws Exception {
        this.showAs = showAs;
        if (menuId == null) {
            throw new Exception("Menu ID is null");
        }
        if (title == null) {
            throw new Exception("Menu title is null");
        }
        if (callback == null) {
            throw new Exception("Menu callback is null");
        }
        this.menuId = menuId;
        this.title = title;
        this.callback = callback;
        this.enabled = true;
    }

    /**
     * The list form is read only when the list is non-empty, and the map form only otherwise. A
     * null or empty table leaves all three values null, so construction fails at the id check.
     */
    public ContextMenuEntry(final LuaTable luaTable, final int showAs) throws Exception {
        String index = null;
        String title = null;
        Object callback = null;
        this.showAs = showAs;
        if (luaTable != null && luaTable.list.size() > 0) {
            final Vector list = luaTable.list;
            // The list form takes id from index 0, title from index 1 and callback from index 3,
            // skipping index 2. A list shorter than four elements throws, and a non-String id or
            // title fails the cast.
            index = (String)list.elementAt(0);
            title = (String)list.elementAt(1);
            callback = list.elementAt(3);
        }
        else {
            if (luaTable != null && luaTable.map.size() > 0) {
                final Map map = luaTable.map;
                index = (String)map.get("id");
                title = (String)map.get("text");
                callback = map.get("onclick");
            }
        }
        if (index == null) {
            throw new Exception("Menu ID is null");
        }
        if (title == null) {
            throw new Exception("Menu title is null");
        }
        if (callback == null) {
            throw new Exception("Menu callback is null");
        }
        this.menuId = index;
        this.title = title;
        this.callback = callback;
        this.enabled = true;
    }

    public final int getAndroidShowAs() {
        // Below SDK 11, and for any code outside the five SHOW_* values, showAs is returned
        // unchanged. For example, SHOW_WITH_TEXT (4) on SDK 11 returns 6.
        if (KonyMain.mSDKVersion >= 11) {
            if (this.showAs == ContextMenuEntry.SHOW_NEVER) {
                return 0;
            }
            if (this.showAs == ContextMenuEntry.SHOW_IF_ROOM) {
                return 1;
            }
            if (this.showAs == ContextMenuEntry.SHOW_ALWAYS) {
                return 2;
            }
            if (this.showAs == ContextMenuEntry.SHOW_WITH_TEXT) {
                return 6;
            }
            if (this.showAs == ContextMenuEntry.SHOW_COLLAPSE) {
                return 5;
            }
        }
        return this.showAs;
    }
}
