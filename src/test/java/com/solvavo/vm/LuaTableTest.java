/*
 * Checks how LuaTable splits entries between its list and hash parts. An absent key reads as
 * LuaNil.nil. A number key of any boxed type maps to the same slot. A key past the end of the list
 * waits in the hash until the gap before it is filled. Storing nil or null removes an entry.
 */
package com.solvavo.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LuaTableTest {

    @Test
    public void absentKeyGivesNil() {
        LuaTable t = new LuaTable();
        assertSame(LuaNil.nil, t.getTable("missing"));
        assertSame(LuaNil.nil, t.getTable(1.0));
    }

    @Test
    public void numberKeysOfEveryBoxedTypeReachTheList() {
        // Keys 3 and 4 still land in the list beyond the initial size of 2, because each extends
        // the list by one.
        LuaTable t = new LuaTable(2, 0);
        t.setTable(1, "a");
        t.setTable(2L, "b");
        t.setTable(3.0f, "c");
        t.setTable(4.0, "d");
        assertEquals(4, t.arraySize());
        assertEquals(0, t.hashSize());
        assertEquals("a", t.list.elementAt(0));
        assertEquals("b", t.getTable(2.0));
        assertEquals("c", t.getTable(3));
        assertEquals("d", t.getTable(4L));
    }

    @Test
    public void keyPastTheListMovesInWhenTheGapCloses() {
        LuaTable t = new LuaTable();
        // The list is empty, so key 2 goes to the hash part.
        t.setTable(2, "b");
        assertEquals(0, t.arraySize());
        assertEquals("b", t.getTable(2.0));
        // Filling slot 1 closes the gap, and key 2 moves into the list at index 1.
        t.add("a");
        assertEquals(2, t.arraySize());
        assertEquals("b", t.list.elementAt(1));
    }

    @Test
    public void nilOrNullValueRemoves() {
        LuaTable t = new LuaTable();
        t.setTable("k", "v");
        t.setTable("k", LuaNil.nil);
        assertSame(LuaNil.nil, t.getTable("k"));
        t.setTable("j", "v");
        t.setTable("j", null);
        assertEquals(0, t.hashSize());

        t.add("a");
        t.add("b");
        t.add("c");
        // Clearing slot 2 leaves slot 3 readable. Clearing slot 3 afterwards leaves only slot 1 in
        // the list.
        t.setTable(2, LuaNil.nil);
        assertSame(LuaNil.nil, t.getTable(2));
        assertEquals("c", t.getTable(3));
        t.setTable(3.0, null);
        assertEquals(1, t.arraySize());
    }
}
