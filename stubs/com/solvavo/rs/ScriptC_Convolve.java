/*
 * Stand-in for com.solvavo.rs.ScriptC_Convolve, the class the RenderScript compiler makes from a
 * convolution kernel whose source is not in the tree (and RenderScript does not run on the JVM).
 * Only what ImageFilter calls; the kernel runs in Java: each input cell is a pixel position packed
 * as (column << 16 | row), and the output cell becomes the mean of the pixels of pixelAlloc within
 * radius of it (a box of 2 * radius + 1 a side, cut at the image edges), all four channels.
 */
package com.solvavo.rs;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

public class ScriptC_Convolve {
    private int width;
    private int height;
    private int radius;
    private Allocation pixelAlloc;

    public ScriptC_Convolve(RenderScript rs) {
    }

    public void set_width(int v) {
        width = v;
    }

    public void set_height(int v) {
        height = v;
    }

    public void set_radius(int v) {
        radius = v;
    }

    public void set_pixelAlloc(Allocation v) {
        pixelAlloc = v;
    }

    public void forEach_root(Allocation ain, Allocation aout) {
        int[] positions = new int[ain.getType().getX() * ain.getType().getY()];
        ain.copyTo(positions);
        int[] pixels = new int[width * height];
        pixelAlloc.copyTo(pixels);
        int[] out = new int[positions.length];
        for (int i = 0; i < positions.length; i++) {
            int column = positions[i] >>> 16;
            int row = positions[i] & 0xffff;
            long[] sum = new long[4];
            int count = 0;
            for (int y = Math.max(0, row - radius); y <= Math.min(height - 1, row + radius); y++) {
                for (int x = Math.max(0, column - radius); x <= Math.min(width - 1, column + radius); x++) {
                    int c = pixels[y * width + x];
                    for (int ch = 0; ch < 4; ch++) {
                        sum[ch] += (c >>> (24 - 8 * ch)) & 0xff;
                    }
                    count++;
                }
            }
            int c = 0;
            for (int ch = 0; ch < 4; ch++) {
                c |= (count == 0 ? 0 : (int) ((sum[ch] + count / 2) / count)) << (24 - 8 * ch);
            }
            out[i] = c;
        }
        aout.copyFrom(out);
    }

    public void destroy() {
    }
}
