package app.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.solvavo.api.ui.ViewStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The view of the canvas widget: its skin as background, and its shapes drawn in order. */
final class CanvasView extends View {
    private final ArrayList<Shape> shapes = new ArrayList<Shape>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CanvasView(Context context) {
        super(context);
    }

    void setStyle(ViewStyle style) {
        setBackground(style != null ? style.createBackground(true) : null);
    }

    /** Takes the shapes to draw (a copy, as the widget edits its map off the UI thread). */
    void setShapes(LinkedHashMap<String, Shape> shapesById) {
        shapes.clear();
        shapes.addAll(shapesById.values());
        invalidate();
    }

    void cleanup() {
        shapes.clear();
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Shape shape : shapes) {
            shape.draw(canvas, getWidth(), getHeight(), paint);
        }
    }
}
