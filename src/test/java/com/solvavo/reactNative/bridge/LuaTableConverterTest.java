/*
 * Turns script tables into React Native bridge types and reads them back with toHashMap and
 * toArrayList. A table with named keys becomes a WritableNativeMap and a table with only list
 * entries becomes a WritableNativeArray. Nested tables are converted the same way, and an empty
 * table becomes an empty map. These tests use plain JUnit without Robolectric.
 */
package com.solvavo.reactNative.bridge;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.solvavo.vm.LuaTable;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

/** Script tables turned into the React Native bridge's maps and arrays. */
public class LuaTableConverterTest {

    @Test
    public void aTableBecomesAMapWithItsNestedArrayAndMap() {
        LuaTable inner = new LuaTable();
        inner.setTable("k", "v");
        LuaTable list = new LuaTable();
        list.add(Integer.valueOf(1));
        list.add("x");
        // The list mixes an Integer, a string and a table. This shows that each element type is
        // converted on its own, and that the nested table becomes a map inside the array.
        list.add(inner);
        LuaTable table = new LuaTable();
        table.setTable("name", "a");
        table.setTable("flag", Boolean.TRUE);
        table.setTable("list", list);

        Object map = LuaTableConverter.toWritable(table);

        // The exact class is checked, so a table with named keys must come back as a map, not an
        // array.
        assertEquals(WritableNativeMap.class, map.getClass());
        HashMap<String, Object> expectedInner = new HashMap<>();
        expectedInner.put("k", "v");
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("name", "a");
        expected.put("flag", Boolean.TRUE);
        // integers reach the script side as numbers (doubles)
        expected.put("list", Arrays.asList(1.0, "x", expectedInner));
        assertEquals(expected, ((WritableNativeMap) map).toHashMap());
    }

    @Test
    public void anArrayTableBecomesAnArrayAndAnEmptyTableAnEmptyMap() {
        LuaTable list = new LuaTable();
        list.add(Double.valueOf(2.5));
        // A plain Object has no bridge form, so the resulting array keeps only 2.5.
        list.add(new Object());
        Object array = LuaTableConverter.toWritable(list);
        // values of other types are left out
        assertEquals(Arrays.asList(2.5), ((WritableNativeArray) array).toArrayList());
        // An empty table has neither part, and the converter picks a map for it.
        assertEquals(new HashMap<String, Object>(), ((WritableNativeMap) LuaTableConverter.toWritable(new LuaTable())).toHashMap());
    }
}
