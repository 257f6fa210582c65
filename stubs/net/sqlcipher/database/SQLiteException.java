/*
 * Stand-in for SQLCipher for Android (net.sqlcipher, the encrypted SQLite), whose native library
 * cannot load on the JVM. It offers only the members SQLiteCipherDatabaseHelper calls and hands
 * them on to the platform SQLite: nothing is encrypted and the key is ignored.
 */
package net.sqlcipher.database;

/**
 * A failing SQL statement or query.
 */
public class SQLiteException extends RuntimeException {
    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
