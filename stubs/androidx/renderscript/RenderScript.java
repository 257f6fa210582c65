/*
 * Stand-in for androidx.renderscript.RenderScript (the RenderScript support library: native code,
 * not served, and not runnable on the JVM). The context holds nothing; the kernels run in Java in
 * the other stand-ins of this package and of com.solvavo.rs. Only what ImageFilter calls.
 */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    RenderScript() {
    }

    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
