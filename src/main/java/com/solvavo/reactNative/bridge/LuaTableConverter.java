/*
 * Turns a script table into React Native writable data, recursing into nested tables. A table with
 * an array part becomes an array; otherwise one with hash entries becomes a map, and an empty
 * table becomes an empty map. Booleans and strings are copied as they are, and every Integer,
 * Double or Float is sent as a double. Values of any other type are dropped.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.solvavo.vm.LuaTable;

public final class LuaTableConverter {

    /**
     * Converts a kony lua table into a react-native WritableNativeArray or WritableNativeMap.
     */
    public static Object toWritable(LuaTable table) {
        // return null if the lua table is null
        if(table == null) {
            // A null table gives null, and ResultCallbackTask then invokes its callback with null.
            return null;
        }
        // If the array size > 0, then the table is an array.
        if(table.arraySize() > 0) {
            // Only the array part is read here, so the hash entries of a table that has both are
            // left out of the result.
            Object[] array = table.getArrayValues();
            WritableNativeArray a = new WritableNativeArray();
            for (Object value : array) {
                if(value == null) {
                    a.pushNull();
                    continue;
                }
                // Types are matched by exact class, not instanceof, so a subclass of LuaTable is
                // skipped rather than converted.
                Class c = value.getClass();
                if(c == Boolean.class) {
                    a.pushBoolean((Boolean) value);
                } else if(c == Integer.class) {
                    // Every number becomes a double, since JavaScript numbers are doubles; an
                    // Integer 3 is pushed as 3.0.
                    a.pushDouble(((Integer) value).doubleValue());
                } else if(c == Double.class) {
                    a.pushDouble((Double) value);
                } else if(c == Float.class) {
                    a.pushDouble(((Float) value).doubleValue());
                } else if(c == String.class) {
                    a.pushString(value.toString());
                } else if(c == LuaTable.class) {
                    // The value is not null here, so the recursive call returns an array or a map,
                    // never null; an empty nested table comes back as an empty map.
                    Object map = toWritable((LuaTable) value);
                    if (map.getClass() == WritableNativeMap.class) {
                        a.pushMap((WritableMap) map);
                    } else if (map.getClass() == WritableNativeArray.class) {
                        a.pushArray((WritableArray) map);
                    }
                }
                // Values of other types are skipped.
            }
            return a;
        }
        // If the hash size > 0, then the lua table is a kvp
        if(table.hashSize() > 0) {
            WritableNativeMap map = new WritableNativeMap();
            Object[] keys = table.getKeys();
            for (Object key : keys) {
                // The value is fetched with the original key object, while the output uses the
                // key's string form.
                Object value = table.getTable(key);
                // A number key is named as Lua's tostring names it: 5.0 becomes "5".
                String strKey = key instanceof Double && (Double) key % 1 == 0 ? String.valueOf(((Double) key).longValue()) : String.valueOf(key);
                if(value == null) {
                    map.putNull(strKey);
                    continue;
                }
                Class c = value.getClass();
                if(c == Boolean.class) {
                    map.putBoolean(strKey, (Boolean) value);
                } else if(c == Integer.class) {
                    map.putDouble(strKey, ((Integer) value).doubleValue());
                } else if(c == Double.class) {
                    map.putDouble(strKey, (Double) value);
                } else if(c == Float.class) {
                    map.putDouble(strKey, ((Float) value).doubleValue());
                } else if(c == String.class) {
                    map.putString(strKey, value.toString());
                } else if(c == LuaTable.class) {
                    Object objMap = toWritable((LuaTable) value);
                    if (objMap.getClass() == WritableNativeMap.class) {
                        map.putMap(strKey, (WritableMap) objMap);
                    } else if (objMap.getClass() == WritableNativeArray.class) {
                        map.putArray(strKey, (WritableArray) objMap);
                    }
                }
            }
            return map;
        }
        // return empty map if the lua table is empty.
        return new WritableNativeMap();
    }
}
