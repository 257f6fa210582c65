package app.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shape of the canvas widget (CanvasWidget's shapesData): its id and stroke colour; CanvasView
 * draws it with draw().
 */
abstract class Shape {
    /** Units a thickness or a dash length may carry ("2dp", "3px"); a plain number is dp. */
    static final String[] THICKNESS_SUFFIXES = {"dp", "px"};
    /** Units a point coordinate may carry; a percentage is of the canvas width or height. */
    static final String[] POINT_SUFFIXES = {"dp", "px", "%"};

    private String id;
    private int strokeColor = 0xff000000;

    final String getId() {
        return id;
    }

    final void setId(String id) {
        this.id = id;
    }

    final int getStrokeColor() {
        return strokeColor;
    }

    final void setStrokeColor(int color) {
        strokeColor = color;
    }

    /** Draws the shape on a canvas of the given size with the given paint. */
    abstract void draw(Canvas canvas, int width, int height, Paint paint);
}
