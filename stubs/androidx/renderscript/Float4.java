/*
 * Stand-in for androidx.renderscript.Float4 (RenderScript support library, see RenderScript.java).
 */
package androidx.renderscript;

public class Float4 {
    public float x;
    public float y;
    public float z;
    public float w;

    public Float4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
