/*
 * Builds a path through the points held by setPoints and strokes it with the given paint, taking x
 * against width and y against height. The colour comes from getStrokeColor and the width from
 * thickness. The dash comes from lineStyle and lineStyleConfig. Draw reads all of these again on
 * each call.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.solvavo.vm.LuaTable;

/**
 * A line (shapeType 0) through the points of its "points" table, each {x, y} with a unit.
 * lineStyle 0 is solid, 1 dashed with lineStyleConfig {dash, gap}.
 */
final class LineShape extends Shape {
    private LuaTable points;
    private int lineStyle;
    private LuaTable lineStyleConfig;
    private String thickness = "1px";

    void setPoints(LuaTable points) {
        this.points = points;
    }

    int getLineStyle() {
        return lineStyle;
    }

    void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    LuaTable getLineStyleConfig() {
        return lineStyleConfig;
    }

    void setLineStyleConfig(LuaTable config) {
        lineStyleConfig = config;
    }

    void setThickness(String thickness) {
        this.thickness = thickness;
    }

    @Override
    void draw(Canvas canvas, int width, int height, Paint paint) {
        // A null table or one with fewer than two points has no segment to stroke, so nothing is
        // drawn.
        if (points == null || points.list.size() < 2) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < points.list.size(); i++) {
            // The cast means each point must itself be a table whose first two list entries are x
            // and y.
            LuaTable point = (LuaTable) points.list.elementAt(i);
            float x = DimensionUtils.parseDimension(point.list.elementAt(0).toString(), width);
            float y = DimensionUtils.parseDimension(point.list.elementAt(1).toString(), height);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getStrokeColor());
        // Thickness is resolved with reference 0 and raised to at least 1, so a zero thickness
        // still draws a line.
        paint.setStrokeWidth(Math.max(1, DimensionUtils.parseDimension(thickness, 0)));
        // This clears any dash left on the same Paint by an earlier draw, so a solid line stays
        // solid.
        paint.setPathEffect(null);
        if (lineStyle == 1 && lineStyleConfig != null && lineStyleConfig.list.size() >= 2) {
            float dash = DimensionUtils.parseDimension(lineStyleConfig.list.elementAt(0).toString(), 0);
            float gap = DimensionUtils.parseDimension(lineStyleConfig.list.elementAt(1).toString(), 0);
            // Dash and gap are each raised to at least 1, so a zero entry never gives an empty
            // interval.
            paint.setPathEffect(new DashPathEffect(new float[] {Math.max(1, dash), Math.max(1, gap)}, 0));
        }
        canvas.drawPath(path, paint);
    }
}
