/*
 * Holder for a one-method listener that receives an int position.
 */
package app.layout;

public interface PositionCallbacks {
    public interface PositionListener {
        void onPosition(int i);
    }
}
