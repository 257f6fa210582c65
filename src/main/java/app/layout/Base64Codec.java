/*
 * Base64 decoding for the network code, handed on to android.util.Base64.
 */
package app.layout;

import android.util.Base64;

public final class Base64Codec {
    private Base64Codec() {
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
