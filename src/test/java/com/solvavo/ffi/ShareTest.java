/*
 * Calls the share FFI with nine arguments and checks that the application starts a chooser
 * wrapping a plain-text ACTION_SEND intent. It then checks that an eight-element argument array is
 * refused, with 100 in the first result slot.
 */
package com.solvavo.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.solvavo.vm.LuaNil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The "share" FFI: a text goes out through an ACTION_SEND chooser; a wrong argument count is refused. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void aTextIsSharedThroughASendChooserAndEightArgumentsAreRefused() {
        N_share share = new N_share();
        // As the asserts below map it, slot 0 is the text, slot 1 the subject and slot 6 the
        // single email address. The other slots are nil or null.
        Object[] out = share.execute(0, new Object[] {"hello", "greeting", LuaNil.nil, null, "Share with",
                null, "a@example.org", null, null});
        // On success the second result slot holds the number 0.
        assertEquals(Double.valueOf(0), out[1]);
        // getNextStartedActivity takes the intent that the share call started on the application.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("greeting", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] {"a@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Eight nulls are refused because of the argument count alone.
        out = share.execute(0, new Object[8]);
        assertEquals(Double.valueOf(100), out[0]);
    }
}
