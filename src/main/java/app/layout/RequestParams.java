/*
 * Ordered collection of name/value pairs plus an optional map of named file parts. The pair list
 * allows duplicate names and is guarded by synchronizing on the list itself. The file map is read
 * by MultipartBodyBuilder. Lookups compare names exactly, including case, and return their results
 * as Lua tables.
 */
package app.layout;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class RequestParams {
    /**
     * Keeps insertion order and serves as the lock for every pair method.
     */
    private java.util.ArrayList<NameValuePair> pairs;
    /**
     * Stays null until the first addFile call, so callers of getFileParts must allow for null.
     */
    private Hashtable<String, ImageData> fileParts;

    public RequestParams() {
        this.pairs = new java.util.ArrayList<>();
        this.fileParts = null;
    }

    /**
     * Appends even when the name already exists, and ignores a null name.
     */
    public final void addPair(String name, String value, String extra) {
        synchronized (this.pairs) {
            if (name != null) {
                this.pairs.add(new BasicNameValuePair(name, value));
            }

        }
    }

    /**
     * A second file under the same name replaces the first. Null name or file is ignored, and this
     * map is not guarded by the pair lock.
     */
    public final void addFile(String name, ImageData file) {
        if (name != null && file != null) {
            if (this.fileParts == null) {
                this.fileParts = new Hashtable();
            }

            this.fileParts.put(name, file);
        }

    }

    /**
     * Removes every pair with this name, then appends one, so the name moves to the end. The
     * nested call to delete works because Java monitors are re-entrant.
     */
    public final void putPair(String name, String value, String extra) {
        synchronized (this.pairs) {
            if (name != null) {
                this.delete(name);
                this.pairs.add(new BasicNameValuePair(name, value));
            }

        }
    }

    /**
     * Returns the live list rather than a copy, and the lock is released once it returns.
     */
    public final java.util.ArrayList<NameValuePair> getPairs() {
        synchronized (this.pairs) {
            return this.pairs;
        }
    }

    public final void clearPairs() {
        synchronized (this.pairs) {
            this.pairs.clear();
        }
    }

    public final Hashtable<String, ImageData> getFileParts() {
        return this.fileParts;
    }

    /**
     * Removes every pair whose name matches exactly.
     */
    public final void delete(String name) {
        synchronized (this.pairs) {
            if (!this.pairs.isEmpty() && name != null) {
                Iterator iterator = this.pairs.iterator();

                while (iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair) iterator.next();
                    if (pair.getName().equals(name)) {
                        iterator.remove();
                    }
                }

            }
        }
    }

    /**
     * Stops at the first matching pair.
     */
    public final boolean has(String name) {
        synchronized (this.pairs) {
            if (!this.pairs.isEmpty() && name != null) {
                Iterator iterator = this.pairs.iterator();

                NameValuePair pair;
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    pair = (NameValuePair) iterator.next();
                } while (!pair.getName().equals(name));

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Each pair becomes a one-entry table appended in order, so pairs (a,1),(a,2) give
     * [{a=1},{a=2}] with duplicates kept.
     */
    public final LuaTable toLuaTable() {
        synchronized (this.pairs) {
            LuaTable table = new LuaTable();
            if (this.pairs.isEmpty()) {
                return table;
            } else {
                Iterator iterator = this.pairs.iterator();

                while (iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair) iterator.next();
                    LuaTable entry = new LuaTable();
                    entry.setTable(pair.getName(), pair.getValue());
                    table.add(entry);
                }

                return table;
            }
        }
    }

    /**
     * Returns the first match's value. Null means either no such name or a stored null value.
     */
    public final String get(String name) {
        synchronized (this.pairs) {
            if (!this.pairs.isEmpty() && name != null) {
                Iterator iterator = this.pairs.iterator();

                NameValuePair pair;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    pair = (NameValuePair) iterator.next();
                } while (!pair.getName().equals(name));

                return pair.getValue();
            } else {
                return null;
            }
        }
    }

    /**
     * Collects every value stored under the name, in insertion order, and returns an empty table
     * when there are none.
     */
    public final LuaTable getValuesFor(String name) {
        synchronized (this.pairs) {
            LuaTable table = new LuaTable();
            if (!this.pairs.isEmpty() && name != null) {
                Iterator iterator = this.pairs.iterator();

                while (iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair) iterator.next();
                    if (pair.getName().equals(name)) {
                        table.add(pair.getValue());
                    }
                }

                return table;
            } else {
                return table;
            }
        }
    }

    /**
     * Repeats a name once for each pair that has it.
     */
    public final LuaTable getNames() {
        synchronized (this.pairs) {
            LuaTable table = new LuaTable();
            if (this.pairs.isEmpty()) {
                return table;
            } else {
                Iterator iterator = this.pairs.iterator();

                while (iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair) iterator.next();
                    table.add(pair.getName());
                }

                return table;
            }
        }
    }

    /**
     * Values are returned in pair order, with duplicates kept.
     */
    public final LuaTable getAllValues() {
        synchronized (this.pairs) {
            LuaTable table = new LuaTable();
            if (this.pairs.isEmpty()) {
                return table;
            } else {
                Iterator iterator = this.pairs.iterator();

                while (iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair) iterator.next();
                    table.add(pair.getValue());
                }

                return table;
            }
        }
    }
}
