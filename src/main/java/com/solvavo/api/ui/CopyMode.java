package com.solvavo.api.ui;

/**
 * The modes of LuaWidget's copy constructor: which parts of the source table a widget built over
 * it takes.
 */
public final class CopyMode {
    private static final int ALL_ENTRIES = 0;
    private static final int PROPERTIES_ONLY = 1;

    private CopyMode() {
    }

    /** Both parts: the array entries and the named properties. */
    public static int allEntries() {
        return ALL_ENTRIES;
    }

    /** The named properties only (a clone's layout table). */
    public static int propertiesOnly() {
        return PROPERTIES_ONLY;
    }
}
