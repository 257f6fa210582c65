/*
 * Stand-in for com.solvavo.rs.ScriptC_ColorClamp, the class the RenderScript compiler makes from a
 * colour clamp kernel whose source is not in the tree (and RenderScript does not run on the JVM).
 * Only what ImageFilter calls; the kernel runs in Java: each channel (x red, y green, z blue,
 * w alpha, in 0..1 colour units) is held between the minimum and maximum vectors.
 */
package com.solvavo.rs;

import androidx.renderscript.Allocation;
import androidx.renderscript.Float4;
import androidx.renderscript.RenderScript;

public class ScriptC_ColorClamp {
    private Float4 minVector = new Float4(0f, 0f, 0f, 0f);
    private Float4 maxVector = new Float4(1f, 1f, 1f, 1f);

    public ScriptC_ColorClamp(RenderScript rs) {
    }

    public void set_minVector(Float4 v) {
        minVector = v;
    }

    public void set_maxVector(Float4 v) {
        maxVector = v;
    }

    public void forEach_root(Allocation ain, Allocation aout) {
        int[] pixels = new int[ain.getType().getX() * ain.getType().getY()];
        ain.copyTo(pixels);
        float[] min = {minVector.w, minVector.x, minVector.y, minVector.z};
        float[] max = {maxVector.w, maxVector.x, maxVector.y, maxVector.z};
        for (int i = 0; i < pixels.length; i++) {
            int c = 0;
            for (int ch = 0; ch < 4; ch++) {
                int shift = 24 - 8 * ch;
                float v = ((pixels[i] >>> shift) & 0xff) / 255f;
                v = Math.min(max[ch], Math.max(min[ch], v));
                c |= (Math.min(255, Math.max(0, Math.round(v * 255f))) << shift);
            }
            pixels[i] = c;
        }
        aout.copyFrom(pixels);
    }

    public void destroy() {
    }
}
