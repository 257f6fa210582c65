/*
 * Checks ValueUtils.coerce. Numeric text is trimmed and parsed, and whole numbers become text
 * without a fraction. "False" becomes Boolean.FALSE. Text that does not fit the asked type gives
 * null.
 */
package runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** ValueUtils' conversions on the values the widget code hands it. */
public class ValueUtilsTest {

    @Test
    public void valuesAreCoercedToTheAskedTypeOrNull() {
        assertEquals(12.5, ValueUtils.coerce(" 12.5 ", ValueUtils.TYPE_NUMBER));
        assertEquals(3.0, ValueUtils.coerce(3, ValueUtils.TYPE_NUMBER));
        assertNull(ValueUtils.coerce("12px", ValueUtils.TYPE_NUMBER));
        assertEquals("40", ValueUtils.coerce(40.0, ValueUtils.TYPE_STRING));
        assertEquals("0.5", ValueUtils.coerce(0.5, ValueUtils.TYPE_STRING));
        assertEquals(Boolean.FALSE, ValueUtils.coerce("False", ValueUtils.TYPE_BOOLEAN));
        assertNull(ValueUtils.coerce("yes", ValueUtils.TYPE_BOOLEAN));
        // Unlike coerce, valueOfType does not turn the text "1" into a number; it gives null.
        assertNull(ValueUtils.valueOfType("1", ValueUtils.TYPE_NUMBER));
    }
}
