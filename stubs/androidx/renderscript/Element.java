/*
 * Stand-in for androidx.renderscript.Element (RenderScript support library, see RenderScript.java):
 * the two element kinds ImageFilter names, 32-bit words and four 8-bit colour channels.
 */
package androidx.renderscript;

public class Element {
    private static final Element U32 = new Element();
    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U32(RenderScript rs) {
        return U32;
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
