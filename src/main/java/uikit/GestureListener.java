package uikit;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * The listener behind a widget's tap, swipe and long-press gesture (a GestureHandle's detector):
 * each gesture is handed to the registered callbacks as a table with gestureType (1 tap, 2 swipe,
 * 3 long press), the touch point and the widget's size.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public static final int TAP = 1;
    public static final int SWIPE = 2;
    public static final int LONGPRESS = 3;

    /** Receives a gesture of the widget. */
    public interface Callback {
        void onGesture(LuaWidget widget, LuaTable gestureInfo);
    }

    private final int gestureType;
    private LuaWidget widget;
    private ArrayList<Callback> callbacks = new ArrayList<Callback>();

    public GestureListener(int gestureType, LuaWidget widget) {
        this.gestureType = gestureType;
        this.widget = widget;
    }

    /** The same gesture for a template's clone (a row of a segment). */
    public GestureListener copyFor(ContainerWidget widget) {
        GestureListener copy = new GestureListener(this.gestureType, widget);
        copy.callbacks = new ArrayList<Callback>(this.callbacks);
        return copy;
    }

    public void addCallback(Callback callback) {
        this.callbacks.add(callback);
    }

    private boolean report(int type, MotionEvent event) {
        if (this.gestureType != type || this.callbacks.isEmpty()) {
            return false;
        }
        LuaTable info = new LuaTable();
        info.setTable("gestureType", Double.valueOf(type));
        info.setTable("gestureX", Double.valueOf(event.getX()));
        info.setTable("gestureY", Double.valueOf(event.getY()));
        if (this.widget != null && this.widget.getWidget() != null) {
            info.setTable("widgetWidth", Double.valueOf(this.widget.getWidget().getWidth()));
            info.setTable("widgetHeight", Double.valueOf(this.widget.getWidget().getHeight()));
        }
        for (Callback callback : this.callbacks) {
            callback.onGesture(this.widget, info);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return !this.callbacks.isEmpty();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return report(TAP, event);
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        return report(SWIPE, up);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        report(LONGPRESS, event);
    }
}
