/*
 * Stand-in for androidx.renderscript.Type (RenderScript support library, see RenderScript.java):
 * a two-dimensional shape of one element kind.
 */
package androidx.renderscript;

/**
 * Fixed width, height and element. setX and setY accept values below 1, which the library rejects.
 */
public class Type {
    private final Element element;
    private final int x;
    private final int y;

    Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public static class Builder {
        private final Element element;
        private int x = 1;
        private int y = 1;

        public Builder(RenderScript rs, Element e) {
            element = e;
        }

        public Builder setX(int value) {
            x = value;
            return this;
        }

        public Builder setY(int value) {
            y = value;
            return this;
        }

        public Type create() {
            return new Type(element, x, y);
        }
    }
}
