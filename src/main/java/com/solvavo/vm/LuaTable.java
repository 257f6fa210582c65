/*
 * The script table. Integer keys 1..n live in the array part `list` (list[0] is index 1), every
 * other key in the hash part `map`. A number key is found whatever its boxed type (Integer,
 * Long, Float, Double...): number keys of the hash part are stored as Double. Reading an absent
 * key gives LuaNil.nil; storing null or LuaNil.nil removes the key. Subclasses (widgets, JS
 * objects) override getTable and setTable.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class LuaTable implements Serializable {
    public Vector list;
    public Hashtable map;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int arraySize, int hashSize) {
        this.list = new Vector(Math.max(arraySize, 1));
        this.map = new Hashtable(Math.max(hashSize, 1));
    }

    /** The 1-based array index a key stands for, or 0 when it is no integral number. */
    private static int arrayIndex(Object key) {
        if (key instanceof Number) {
            double d = ((Number) key).doubleValue();
            int i = (int) d;
            if (i == d && i > 0) {
                return i;
            }
        }
        return 0;
    }

    /** Number keys of the hash part are kept as Double, so any boxed type finds them. */
    private static Object hashKey(Object key) {
        if (key instanceof Number && !(key instanceof Double)) {
            return Double.valueOf(((Number) key).doubleValue());
        }
        return key;
    }

    public Object getTable(Object key) {
        if (key == null) {
            return LuaNil.nil;
        }
        int i = arrayIndex(key);
        if (i > 0 && i <= this.list.size()) {
            Object v = this.list.elementAt(i - 1);
            return v == null ? LuaNil.nil : v;
        }
        Object v = this.map.get(hashKey(key));
        return v == null ? LuaNil.nil : v;
    }

    public void setTable(Object key, Object value) {
        boolean remove = value == null || value == LuaNil.nil;
        int i = arrayIndex(key);
        int n = this.list.size();
        if (i > 0 && i <= n) {
            if (!remove) {
                this.list.setElementAt(value, i - 1);
            } else if (i < n) {
                // A hole inside the array part keeps the later indices where they are.
                this.list.setElementAt(LuaNil.nil, i - 1);
            } else {
                this.list.removeElementAt(i - 1);
                while (!this.list.isEmpty() && this.list.lastElement() == LuaNil.nil) {
                    this.list.removeElementAt(this.list.size() - 1);
                }
            }
            return;
        }
        Object k = hashKey(key);
        if (remove) {
            this.map.remove(k);
        } else if (i == n + 1) {
            this.map.remove(k);
            append(value);
        } else {
            this.map.put(k, value);
        }
    }

    /** Appends to the array part; keys that then follow it move over from the hash part. */
    private void append(Object value) {
        this.list.addElement(value);
        Object next;
        while ((next = this.map.remove(Double.valueOf(this.list.size() + 1))) != null) {
            this.list.addElement(next);
        }
    }

    /** Appends to the array part (a null or nil value is not stored). */
    public void add(Object value) {
        if (value != null && value != LuaNil.nil) {
            append(value);
        }
    }

    /** The number of entries of both parts. */
    public int size() {
        return this.list.size() + this.map.size();
    }

    public int hashSize() {
        return this.map.size();
    }

    public int arraySize() {
        return this.list.size();
    }

    public Object[] getArrayValues() {
        return this.list.toArray();
    }

    /** The keys of the hash part. */
    public Object[] getKeys() {
        return this.map.keySet().toArray();
    }
}
