package app.layout;

import android.view.View;

/**
 * The flex layout parameters of a child view as its widget changes them during animations
 * (AnimatedLayout.LayoutParams): each dimension by index, set as a number in a unit
 * (AnimatedLayout.Dimens.UNIT_*) or, with unit -1, as a Dimens value read before.
 */
public interface FlexParams {
    int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3, CENTER_X = 4, CENTER_Y = 5, WIDTH = 6, HEIGHT = 7,
            MIN_WIDTH = 8, MAX_WIDTH = 9, MIN_HEIGHT = 10, MAX_HEIGHT = 11;

    void setDimension(int which, Number value, long unit);

    /** With unit -1 the Dimens value (a Long), else pixels against the parent (a Double; NaN when unset). */
    Object getDimension(int which, long unit, View parent);

    /** The drawing layer among the siblings (the widget's zIndex). */
    void setLayer(int layer);
}
