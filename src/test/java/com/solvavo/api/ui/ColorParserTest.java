/*
 * Checks ColorParser.parseColor on hex strings with or without a leading '#' and surrounding
 * spaces: six digits get an opaque alpha and eight digits keep their own. It also checks colour
 * names and a Double taken as the ARGB int, and that anything it cannot read gives null.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorParserTest {
    @Test
    public void readsHexWithAndWithoutAlphaAndNames() {
        assertEquals(0xFF336699, (int) ColorParser.parseColor("#336699"));
        assertEquals(0x80336699, (int) ColorParser.parseColor("#80336699"));
        assertEquals(0xFF336699, (int) ColorParser.parseColor(" 336699 "));
        assertEquals(0x80336699, (int) ColorParser.parseColor("80336699"));
        assertEquals(0xFFFF0000, (int) ColorParser.parseColor("red"));
        assertEquals(0x12345678, (int) ColorParser.parseColor(Double.valueOf(0x12345678)));
    }

    @Test
    public void givesNullForWhatItCannotRead() {
        // Five hex digits fit neither the six-digit form nor the eight-digit form.
        assertNull(ColorParser.parseColor("#12345"));
        assertNull(ColorParser.parseColor("notacolour"));
        assertNull(ColorParser.parseColor(null));
        assertNull(ColorParser.parseColor(Boolean.TRUE));
    }
}
