/*
 * Stand-in for SQLCipher for Android (net.sqlcipher, the encrypted SQLite), whose native library
 * cannot load on the JVM. It offers only the members SQLiteCipherDatabaseHelper calls and hands
 * them on to the platform SQLite: nothing is encrypted and the key is ignored.
 */
package net.sqlcipher;

/**
 * A cursor over the rows of a query.
 */
public interface Cursor extends android.database.Cursor {
}
