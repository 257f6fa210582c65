/*
 * Contract for querying drag state and visibility and for receiving item change and move ranges.
 */
package app.layout;

public interface DragStateController {
    int getDragState();
    boolean isPositionVisible(int index);
    void onItemsChanged(int start, int end, int flags);
    void onItemsMoved(int start, int end, int count);
}
