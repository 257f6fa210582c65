/*
 * Contract for reporting drag state, answering drag checks and receiving drag start and end
 * notifications.
 */
package app.layout;

/*
 * Reports the drag state and receives drag notifications.
 */
public interface ReorderController {
    public int getDragState();
    public boolean onDragCheck(int state);
    public void onDragStarted(int oldData, int value, int position);
    public void onDragEnded(int oldData, int value, int position);
}
