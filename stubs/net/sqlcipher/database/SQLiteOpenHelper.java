/*
 * Stand-in for SQLCipher for Android (net.sqlcipher, the encrypted SQLite), whose native library
 * cannot load on the JVM. It offers only the members SQLiteCipherDatabaseHelper calls and hands
 * them on to the platform SQLite: nothing is encrypted and the key is ignored.
 */
package net.sqlcipher.database;

import android.content.Context;

/**
 * Opens (and creates) a database by name, calling onCreate and onUpgrade as the platform helper
 * does.
 */
public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    /**
     * The key is ignored: the stand-in does not encrypt.
     */
    public SQLiteDatabase getWritableDatabase(String password) {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
