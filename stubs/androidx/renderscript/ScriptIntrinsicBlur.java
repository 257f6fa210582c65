/*
 * Stand-in for androidx.renderscript.ScriptIntrinsicBlur (RenderScript support library, see
 * RenderScript.java): a Gaussian blur of the four colour channels, in Java. As the intrinsic, the
 * radius must be above 0 and at most 25, the kernel spans radius pixels each side with sigma
 * 0.4 * radius + 0.6, and edge pixels repeat outward.
 */
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void forEach(Allocation aout) {
        int width = input.getType().getX();
        int height = input.getType().getY();
        int r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        double[] weights = new double[2 * r + 1];
        double sum = 0;
        for (int i = -r; i <= r; i++) {
            weights[i + r] = Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += weights[i + r];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        int[] src = new int[width * height];
        input.copyTo(src);
        int[] pass = blurPass(src, width, height, weights, r, 1, 0);
        aout.copyFrom(blurPass(pass, width, height, weights, r, 0, 1));
    }

    /** One direction of the separable blur: dx, dy is the step (1, 0 across, 0, 1 down). */
    private static int[] blurPass(int[] src, int width, int height, double[] weights, int r, int dx, int dy) {
        int[] out = new int[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double[] acc = new double[4];
                for (int k = -r; k <= r; k++) {
                    int sx = Math.min(width - 1, Math.max(0, x + k * dx));
                    int sy = Math.min(height - 1, Math.max(0, y + k * dy));
                    int c = src[sy * width + sx];
                    double w = weights[k + r];
                    for (int ch = 0; ch < 4; ch++) {
                        acc[ch] += w * ((c >>> (24 - 8 * ch)) & 0xff);
                    }
                }
                int c = 0;
                for (int ch = 0; ch < 4; ch++) {
                    c |= (Math.min(255, (int) Math.round(acc[ch])) << (24 - 8 * ch));
                }
                out[y * width + x] = c;
            }
        }
        return out;
    }

    public void destroy() {
    }
}
