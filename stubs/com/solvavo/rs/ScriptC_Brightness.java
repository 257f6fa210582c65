/*
 * Stand-in for com.solvavo.rs.ScriptC_Brightness, the class the RenderScript compiler makes from a
 * brightness kernel whose source is not in the tree (and RenderScript does not run on the JVM).
 * Only what ImageFilter calls; the kernel runs in Java: fraction (in 0..1 colour units, so 0 keeps
 * the image and 1 makes it white) is added to red, green and blue, clamped; alpha is kept.
 */
package com.solvavo.rs;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

public class ScriptC_Brightness {
    private float fraction;

    public ScriptC_Brightness(RenderScript rs) {
    }

    public void set_fraction(float v) {
        fraction = v;
    }

    public void forEach_root(Allocation ain, Allocation aout) {
        int[] pixels = new int[ain.getType().getX() * ain.getType().getY()];
        ain.copyTo(pixels);
        int add = Math.round(fraction * 255f);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Math.min(255, Math.max(0, ((c >> 16) & 0xff) + add));
            int g = Math.min(255, Math.max(0, ((c >> 8) & 0xff) + add));
            int b = Math.min(255, Math.max(0, (c & 0xff) + add));
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        aout.copyFrom(pixels);
    }

    public void destroy() {
    }
}
