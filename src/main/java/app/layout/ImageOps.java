/*
 * Pixel operations of the image filters, in plain Java over a bitmap's colour ints: box blur,
 * dilate and erode over a square of radius pixels each side (cut at the image edges), and a colour
 * matrix. Each returns a new ARGB_8888 bitmap of the input's size and leaves the input as it is.
 */
package app.layout;

import android.graphics.Bitmap;

final class ImageOps {
    private static final int MEAN = 0;
    private static final int MAX = 1;
    private static final int MIN = 2;

    private ImageOps() {
    }

    /** Each channel becomes the mean of its neighbourhood. */
    static Bitmap blur(Bitmap src, int radius) {
        return neighbourhood(src, radius, MEAN);
    }

    /** Red, green and blue become the largest of the neighbourhood; alpha is kept. */
    static Bitmap dilate(Bitmap src, int radius) {
        return neighbourhood(src, radius, MAX);
    }

    /** Red, green and blue become the smallest of the neighbourhood; alpha is kept. */
    static Bitmap erode(Bitmap src, int radius) {
        return neighbourhood(src, radius, MIN);
    }

    /**
     * Each output channel is the dot product of its vector with the input (red, green, blue,
     * alpha; 0..255) plus its entry of bias, clamped to 0..255.
     */
    static Bitmap applyColorMatrix(Bitmap src, float[] rVector, float[] gVector, float[] bVector,
                                   float[] aVector, float[] bias) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        float[][] rows = {aVector, rVector, gVector, bVector};
        float[] offsets = {bias[3], bias[0], bias[1], bias[2]};
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float r = (c >> 16) & 0xff;
            float g = (c >> 8) & 0xff;
            float b = c & 0xff;
            float a = (c >>> 24) & 0xff;
            int out = 0;
            for (int ch = 0; ch < 4; ch++) {
                float[] row = rows[ch];
                float v = row[0] * r + row[1] * g + row[2] * b + row[3] * a + offsets[ch];
                out |= clamp(Math.round(v)) << (24 - 8 * ch);
            }
            pixels[i] = out;
        }
        return toBitmap(pixels, width, height);
    }

    private static Bitmap neighbourhood(Bitmap src, int radius, int mode) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] acc = new int[4];
                if (mode == MIN) {
                    java.util.Arrays.fill(acc, 255);
                }
                int count = 0;
                for (int ny = Math.max(0, y - radius); ny <= Math.min(height - 1, y + radius); ny++) {
                    for (int nx = Math.max(0, x - radius); nx <= Math.min(width - 1, x + radius); nx++) {
                        int c = pixels[ny * width + nx];
                        for (int ch = 0; ch < 4; ch++) {
                            int v = (c >>> (24 - 8 * ch)) & 0xff;
                            acc[ch] = mode == MEAN ? acc[ch] + v : mode == MAX ? Math.max(acc[ch], v) : Math.min(acc[ch], v);
                        }
                        count++;
                    }
                }
                int c = 0;
                for (int ch = 0; ch < 4; ch++) {
                    int v = mode == MEAN ? (acc[ch] + count / 2) / count : ch == 0 ? pixels[y * width + x] >>> 24 : acc[ch];
                    c |= v << (24 - 8 * ch);
                }
                out[y * width + x] = c;
            }
        }
        return toBitmap(out, width, height);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    private static Bitmap toBitmap(int[] pixels, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
