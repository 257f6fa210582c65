/*
 * Main-thread task posted by updateShapes; once the owner is in restore state, it hands the edited
 * shape map to the canvas view and requests layout.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class CanvasUpdateTask implements Runnable {
    private CanvasWidget owner;

    CanvasUpdateTask(CanvasWidget owner) {
        this.owner = owner;
    }
    
    public final void run() {
        if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            owner.canvasView.setShapes(owner.shapesById);
            owner.canvasView.requestLayout();            
        }
    }

}
