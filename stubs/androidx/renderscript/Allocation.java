/*
 * Stand-in for androidx.renderscript.Allocation (RenderScript support library, see
 * RenderScript.java): a block of width x height cells held in a Java int array. Allocations made
 * from a bitmap hold its pixels as colour ints (ARGB); copyTo/copyFrom move them to and from a
 * bitmap or an int array.
 */
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = 0x0001;
    public static final int USAGE_SHARED = 0x0080;

    public enum MipmapControl {
        MIPMAP_NONE,
        MIPMAP_FULL,
        MIPMAP_ON_SYNC_TO_TEXTURE
    }

    private final Type type;
    private final int[] cells;

    private Allocation(Type type) {
        this.type = type;
        this.cells = new int[type.getX() * type.getY()];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        return createFromBitmap(rs, b, MipmapControl.MIPMAP_NONE, USAGE_SCRIPT);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(Element.U8_4(rs), b.getWidth(), b.getHeight()));
        allocation.copyFrom(b);
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(Bitmap b) {
        b.getPixels(cells, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    public void copyFrom(int[] d) {
        System.arraycopy(d, 0, cells, 0, cells.length);
    }

    public void copyTo(Bitmap b) {
        b.setPixels(cells, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    public void copyTo(int[] d) {
        System.arraycopy(cells, 0, d, 0, cells.length);
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, int[] data) {
        for (int row = 0; row < h; row++) {
            System.arraycopy(data, row * w, cells, (yoff + row) * type.getX() + xoff, w);
        }
    }
}
